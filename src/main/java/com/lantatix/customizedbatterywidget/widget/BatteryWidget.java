package com.lantatix.customizedbatterywidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.lantatix.customizedbatterywidget.servant.BatteryService;

/**
 * The big home-screen widget. BatteryService draws it; a widget just placed asks the service to
 * draw it at once.
 */
public class BatteryWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, BatteryService.class);
        intent.setAction(BatteryService.ACTION_UPDATE_WIDGET);
        // appWidgetIds are not passed on; the provider only queues a service start, and the
        // service does the drawing.
        context.startService(intent);
    }
}

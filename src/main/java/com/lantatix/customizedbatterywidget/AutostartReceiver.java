package com.lantatix.customizedbatterywidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the main screen when power is connected, if the user ticked autostart in the settings.
 */
public class AutostartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing autostart entry reads as false, so nothing opens until the user ticks the box.
        if (context.getSharedPreferences(Constant.APP_PREFERENCES, Context.MODE_PRIVATE).getBoolean(Constant.SAVED_AUTOSTART, false)) {
            Intent main = new Intent(context, MainBatteryActivity.class);
            // A receiver has no task to start into, so the activity needs NEW_TASK.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        }
    }
}

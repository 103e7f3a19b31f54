/*
 * Settings screen that binds three checkboxes to boolean entries in the private preferences file,
 * and four rows to outside links. Each checkbox listener is attached in onCreate and commits its
 * value at once. The notification and widget-text boxes then also ask BatteryService to refresh.
 * onResume copies the stored values back into the boxes, and since the listeners are already
 * attached, any box whose state changes there writes its value again and repeats its refresh. Row
 * clicks build intents and start them through safeStartActivity, so a missing handler app is
 * caught instead of thrown.
 */
package com.lantatix.customizedbatterywidget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.customizedbatterywidget.servant.BatteryService;
import com.lantatix.customizedbatterywidget.widget.BatteryWidget;
import com.lantatix.customizedbatterywidget.widget.BatteryWidgetSmall;

public class BatterySettingActivity extends Activity implements View.OnClickListener {
    CheckBox ckbNitification, ckbAutustart, ckbWidgetNull;
    TextView versionNumer, txtNotification, txtWidge, txtAutoStart, txtBatteryUsage, txtGooglePlay, txtMoreApp, txtMoreAppFaceBook,
            txtUnderNotification, txtUnderAutoStart, txtWidgetInfo;

    /**
     * Opened in onCreate on the file named by Constant.APP_PREFERENCES; every read and write on
     * this screen goes through it with Constant keys.
     */
    SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_battery);

        mSettings = getSharedPreferences(Constant.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Seeds the widget-text flag to true only when the key is absent, so onResume's contains
        // check passes and the box starts checked on first run; an existing true or false is left
        // alone.
        if (!mSettings.contains(Constant.WIDGET_TEXT_OFF)) {
            mSettings.edit().putBoolean(Constant.WIDGET_TEXT_OFF, true).commit();
        }

        // Each row is a clickable layout routed to onClick, so these ids must match the case
        // labels there.
        RelativeLayout btnBatteryUsage = (RelativeLayout) findViewById(R.id.buttery_leyout);
        btnBatteryUsage.setOnClickListener(this);
        RelativeLayout btnMoreApp = (RelativeLayout) findViewById(R.id.more_app_dodo);
        btnMoreApp.setOnClickListener(this);
        RelativeLayout btnRateThisApp = (RelativeLayout) findViewById(R.id.rate_this_dodoapp);
        btnRateThisApp.setOnClickListener(this);
        RelativeLayout btnRateThisAppFace = (RelativeLayout) findViewById(R.id.more_app_facebook);
        btnRateThisAppFace.setOnClickListener(this);

        txtNotification = (TextView) findViewById(R.id.text_view_nitification);
        txtUnderNotification = (TextView) findViewById(R.id.text_view_notification_info);
        txtWidge = (TextView) findViewById(R.id.text_view_nitification_offtext_info);
        txtWidgetInfo = (TextView) findViewById(R.id.text_view_notification_offtext);
        txtAutoStart = (TextView) findViewById(R.id.text_view_auto_start);
        txtUnderAutoStart = (TextView) findViewById(R.id.text_view_auto_start_info);
        txtBatteryUsage = (TextView) findViewById(R.id.text_battery_usage);
        txtGooglePlay = (TextView) findViewById(R.id.text_google_play);
        txtMoreApp = (TextView) findViewById(R.id.text_more_app_dodo);
        txtMoreAppFaceBook = (TextView) findViewById(R.id.text_more_app_facebook);


        ckbNitification = (CheckBox) findViewById(R.id.check_box_nitification);
        ckbNitification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice first, then passes the same flag straight to
                // BatteryService.updateNotification as an argument.
                mSettings.edit().putBoolean(Constant.SAVED_NOTOFICATION, isChecked).commit();
                BatteryService.updateNotification(BatterySettingActivity.this, isChecked);
            }
        });

        ckbAutustart = (CheckBox) findViewById(R.id.check_box_auto_open);
        ckbAutustart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stores the flag; nothing else is told here, so it takes effect only where
                // SAVED_AUTOSTART is read.
                mSettings.edit().putBoolean(Constant.SAVED_AUTOSTART, isChecked).commit();
            }
        });


        // Чекбокс показа / не показа текста на виджете

        ckbWidgetNull = (CheckBox) findViewById(R.id.check_box_offtext);
        ckbWidgetNull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store isChecked and then refresh widgets and notification, with
                // the commit placed before the refresh call.
                if (isChecked) {
                    mSettings.edit().putBoolean(Constant.WIDGET_TEXT_OFF, true).commit();
                    BatteryService.updateWidgetsAndNotification(BatterySettingActivity.this);
                } else {
                    mSettings.edit().putBoolean(Constant.WIDGET_TEXT_OFF, false).commit();
                    BatteryService.updateWidgetsAndNotification(BatterySettingActivity.this);
                }
            }
        });

        versionNumer = (TextView) findViewById(R.id.text_version);
        versionNumer.setText(getString(R.string.app_version));
    }

    //Функция для обновления виджета принудительно

    public void sendIntent() {
        // Sends two explicit broadcasts with no action, one addressed to each widget receiver
        // class; the application context only builds the component targets.
        Context context = getApplicationContext();
        Intent update = new Intent(context, BatteryWidget.class);
        sendBroadcast(update);
        Intent updateSmall = new Intent(context, BatteryWidgetSmall.class);
        sendBroadcast(updateSmall);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Получаем значение чекбокса нотификации на сколько он изменился с момента выхода из активити прошлый раз
        boolean oldNotifyState = ckbNitification.isChecked();
        // An absent setting reads as false. setChecked runs only on a mismatch, and because the
        // listener is attached, that change commits the value again and calls
        // BatteryService.updateNotification. Example: stored true, box unchecked, so the box
        // becomes checked and the listener stores true and updates the notification.
        boolean newNotifyState = mSettings.getBoolean(Constant.SAVED_NOTOFICATION, false);
        if (oldNotifyState != newNotifyState) {
            ckbNitification.setChecked(newNotifyState);
        }

        // Получаем значение чекбокса автозапуска
        if (mSettings.contains(Constant.SAVED_AUTOSTART)) {
            // Skipped while the key was never written, which leaves the layout's initial state.
            // Otherwise the box mirrors the stored flag, and a real state change re-fires its
            // listener, which commits the same value back.
            boolean shareAutostart = mSettings.getBoolean(Constant.SAVED_AUTOSTART, false);
            if (shareAutostart == true) {
                ckbAutustart.setChecked(true);
            } else {
                ckbAutustart.setChecked(false);
            }
        }

        // Получаем сохранённое состояние показа текста на виджете и устанавливаем чекбокс соответствующе
        if (mSettings.contains(Constant.WIDGET_TEXT_OFF)) {
            // onCreate seeds this key, so this branch always runs; a box state change here
            // triggers the listener and so a widget and notification refresh.
            boolean shareWidget = mSettings.getBoolean(Constant.WIDGET_TEXT_OFF, false);
            if (shareWidget == true) {
                ckbWidgetNull.setChecked(true);
            } else {
                ckbWidgetNull.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every case returns at once; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            // Интент для активации настроек ипользования батареей
            case R.id.buttery_leyout:
                // Opens the system battery usage screen; if no activity handles it,
                // safeStartActivity absorbs the failure.
                Intent intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                safeStartActivity(intentBatteryUsage);
                return;
            // Кнопка открывающая наше приложение на маркете, для того что бы поставить он поставить рейтинг нашему прилжению
            case R.id.rate_this_dodoapp:
                // Built from getPackageName(), so the link follows the installed package id, for
                // example details?id=com.lantatix.customizedbatterywidget.
                String urlDodoRate = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent iRate = new Intent(Intent.ACTION_VIEW);
                iRate.setData(Uri.parse(urlDodoRate));
                safeStartActivity(iRate);
                return;
            // Кнопка открывающая все приложения от нашего разработчика
            case R.id.more_app_dodo:
                String urlDodo = "https://play.google.com/store/apps/developer?id=Example+Studio";
                Intent iApp = new Intent(Intent.ACTION_VIEW);
                iApp.setData(Uri.parse(urlDodo));
                safeStartActivity(iApp);
                return;
            // Кнопка перехода на нашу страницу во Facebook
            case R.id.more_app_facebook:
                // The app-scheme URI uses plain startActivity, so any exception, not only
                // ActivityNotFoundException, drops to the web page fallback below, which itself
                // goes through safeStartActivity.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    String urlFaceRate = "https://www.facebook.com/example.page";
                    Intent iFace = new Intent(Intent.ACTION_VIEW);
                    iFace.setData(Uri.parse(urlFaceRate));
                    safeStartActivity(iFace);
                }
                return;
            default:
                return;
        }
    }

    // Запуск активити с подстраховкой на случай, если нет приложения для обработки интента

    public boolean safeStartActivity(Intent intent) {
        // Returns false only for ActivityNotFoundException; any other exception from startActivity
        // reaches the caller. onClick ignores the result.
        boolean started;
        try {
            startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            started = false;
        }
        return started;
    }

}

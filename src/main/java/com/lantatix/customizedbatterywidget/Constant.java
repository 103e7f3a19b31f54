/*
 * Central string keys and ids for the preferences file named by APP_PREFERENCES, plus a debug flag
 * and a notification id. The settings activity reads and writes SAVED_NOTOFICATION,
 * SAVED_AUTOSTART and WIDGET_TEXT_OFF through these constants. The key string, not the field name,
 * is what gets stored, so changing a value leaves data saved under the old string unread.
 */
package com.lantatix.customizedbatterywidget;

public class Constant {
    /**
     * Copies BuildConfig.DEBUG, which is false in the build shown.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG; // Режим дебага
    public final static String APP_PREFERENCES = "my_settings"; // Имя общего сохранения
    public final static String PREMIUM_MODE = "premium_mode"; // Состояние покупки
    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY"; // Flurry

    // Ключи шаренные

    public final static String SAVED_NOTOFICATION = "saved_notification"; // Статус нотификации
    public final static String UPDATE_WIDGET = "update_widget";  // Интент для обновления по широковещательным сообщениям
    /**
     * The key string contains spaces. BatterySettingActivity seeds it to true when absent and then
     * sets it from its checkbox.
     */
    public final static String WIDGET_TEXT_OFF = "update widget text";  // Статус отображения текста на виджете, "Включен/отключен"
    public final static String SAVED_AUTOSTART = "saved_autostart"; // Статус автозапуска приложения

    public static final String EXIT_APP = "exit_app"; // Для выхода из приложения
    public static final String SHOW_RATE_DIALOG = "show_rate_dialog";
    public static final int NOTIFY_ID = 101;

// Ключи для активити статисктики

    public static final String NEW_VERS = "fers_new";
    public static final String SAVED_STATISTICA = "saved_statistica";
    public static final String SAVED_STATISTICA_FREE = "saved_statistica_free";
    public static final String SAVED_STATISTICA_ONE = "saved_statistica_one";
    public static final String SAVED_STATISTICA_TWO = "saved_statistica_two";
    public static final String SAVED_STATISTICA_FOUR = "saved_statistica_four";
    public static final String SAVED_STATISTICA_FIVE = "saved_statistica_five";
    public final static String SAVED_LEVEL_NOTIFY = "saved_level_notify";

    public final static String SAVED_LEVEL = "saved_level";
    public final static String WIDGET_ID = "widget_id";
    public final static String SAVED_TIMER_ACTIVITY = "saved_timer_activity"; // Таймер активити
    public final static String UPDATE_CHARACTIN = "update_charactin";

    public final static String WIDGET_OFF = "widget_off";
    public final static String WIDGET_IDSHAR = "widget_idshar";
    public final static String WIDGET_IDSHARE = "widget_idshare";

    public final static String SAVED_LEVEL_NOTE = "saved_level_note";

    public final static String SAVED_HIGHT = "saved_hight"; // высота полоски анимации заряда батареи
    public final static String SAVED_MENU_BUT = "saved_menu_but";
    public final static String SAVED_TIME = "saved_time";
    public final static String SAVED_TIMER = "saved_timer";
    /**
     * The stored key is "update_width", which does not match the field name, so read it only
     * through this constant.
     */
    public final static String SAVED_WIDTH = "update_width"; // ширина полоски анимации заряда батареи


    public final static String SAVED_TIME_BATTERY = "saved_time_battery";

}

package com.lantatix.customizedbatterywidget.widget;

/**
 * The small home-screen widget; drawn like the big one, with R.layout.widget_file_small.
 */
public class BatteryWidgetSmall extends BatteryWidget {
}

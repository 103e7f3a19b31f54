/*
 * Drives MainBatteryActivity against a running BatteryService through AppRunner: the data it
 * shows, a tap on a skin preview and the settings menu item. openMainScreen builds the activity
 * and then hands over the service start from its onStart. The service's answer fills the screen
 * with its last data, and later sendBattery calls update the screen live.
 */
package com.lantatix.customizedbatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatix.customizedbatterywidget.widget.BatteryWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainBatteryActivityTest {
    private final AppRunner runner = new AppRunner();

    private MainBatteryActivity openMainScreen() {
        MainBatteryActivity main = Robolectric.buildActivity(MainBatteryActivity.class).setup().get();
        // onStart only asks the service for data; the data arrives once this hands the start over.
        runner.runStartedServices();
        return main;
    }

    @Test
    public void showsLastAndLiveBatteryData() {
        runner.startServiceWithBattery(57, 0);
        MainBatteryActivity main = openMainScreen();
        assertEquals("57%", ((TextView) main.findViewById(R.id.txt_view_interest_change)).getText().toString());
        // The second line is the service's time-left estimate for 57 percent while unplugged.
        assertEquals("57% remaining\nAbout 11 hours 24 min left", ((TextView) main.findViewById(R.id.txt_view_status)).getText().toString());
        // Plug state 1 switches the status wording from remaining to charged.
        runner.sendBattery(30, 1);
        assertEquals("30%", ((TextView) main.findViewById(R.id.txt_view_interest_change)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.txt_view_status)).getText().toString().startsWith("30% charged\n"));
    }

    @Test
    public void tapOnSkinSavesItAndRedrawsPlacedWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(runner.app));
        int widgetId = widgets.createWidget(BatteryWidget.class, R.layout.widget_file);
        MainBatteryActivity main = openMainScreen();
        runner.sendBattery(57, 0);
        LinearLayout coverflow = (LinearLayout) main.findViewById(R.id.coverflow);
        // There is one preview per R.array.icon_sort entry. Position 8 is marked because no skin
        // has been saved yet and the default applies.
        assertEquals(18, coverflow.getChildCount());
        assertTrue(coverflow.getChildAt(8).isSelected());

        coverflow.getChildAt(3).performClick();
        // Idling delivers the ACTION_UPDATE_WIDGET broadcast that the tap sent, which redraws the
        // placed widget.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, main.getSharedPreferences(Constant.APP_PREFERENCES, Context.MODE_PRIVATE).getInt(Constant.WIDGET_ID, -1));
        assertTrue(coverflow.getChildAt(3).isSelected());
        // The tap rebuilt the row, so the marker moved from 8 to 3.
        assertFalse(coverflow.getChildAt(8).isSelected());
        ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.battery_image);
        // Above the fill the widget shows skin 4's background colour.
        assertEquals(0xFF3949AB, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(30, 20));
    }

    @Test
    public void menuItemOpensSettings() {
        MainBatteryActivity main = openMainScreen();
        Menu menu = new RoboMenu(main);
        // RoboMenu lets the menu be inflated and searched without a real action bar.
        assertTrue(main.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        assertTrue(main.onOptionsItemSelected(settings));
        // Asserts that the menu item started the settings screen.
        runner.openStartedActivity(BatterySettingActivity.class);
    }
}

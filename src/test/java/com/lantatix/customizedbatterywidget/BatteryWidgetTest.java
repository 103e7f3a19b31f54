/*
 * Checks the home-screen widgets that BatteryService draws. Widgets placed through
 * ShadowAppWidgetManager ask the service to draw them. Later battery broadcasts and the
 * widget-text setting redraw them. createWidgetBitmap fills the skin's colour band up to the
 * level. Placing a widget runs its onUpdate, which starts the service, so runStartedServices must
 * run before any view is read.
 */
package com.lantatix.customizedbatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatix.customizedbatterywidget.servant.BatteryService;
import com.lantatix.customizedbatterywidget.widget.BatteryWidget;
import com.lantatix.customizedbatterywidget.widget.BatteryWidgetSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {
    private final AppRunner runner = new AppRunner();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(runner.app));

    @Test
    public void placedWidgetsAreDrawnAtOnceAndFollowThePlugState() {
        runner.startServiceWithBattery(57, 2);
        // Both sizes are placed after the battery data exists, so their first drawing already
        // shows 57%.
        int big = widgets.createWidget(BatteryWidget.class, R.layout.widget_file);
        int small = widgets.createWidget(BatteryWidgetSmall.class, R.layout.widget_file_small);
        // Delivers the ACTION_UPDATE_WIDGET intents that the two onUpdate calls started.
        runner.runStartedServices();
        for (int id : new int[] { big, small }) {
            View view = widgets.getViewFor(id);
            TextView level = (TextView) view.findViewById(R.id.level);
            assertEquals("57%", level.getText().toString());
            assertEquals(View.VISIBLE, level.getVisibility());
            // With plug state 2 the charging mark shows. The broadcast below with 0 hides it on
            // both sizes without another service start.
            assertEquals(View.VISIBLE, view.findViewById(R.id.is_charging).getVisibility());
            assertNotNull(((ImageView) view.findViewById(R.id.battery_image)).getDrawable());
        }
        runner.sendBattery(57, 0);
        assertEquals(View.GONE, widgets.getViewFor(big).findViewById(R.id.is_charging).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(small).findViewById(R.id.is_charging).getVisibility());
    }

    @Test
    public void widgetTextBoxHidesAndShowsTheLevelAtOnce() {
        // Here the widget is placed before the service starts, the reverse of the order in the
        // test above.
        int big = widgets.createWidget(BatteryWidget.class, R.layout.widget_file);
        runner.startServiceWithBattery(57, 0);
        CheckBox widgetText = (CheckBox) Robolectric.buildActivity(BatterySettingActivity.class).setup().get().findViewById(R.id.check_box_offtext);
        runner.runStartedServices();
        // The widget-text box starts ticked, so the level is shown by default.
        assertTrue(widgetText.isChecked());

        widgetText.performClick();
        // Each click is followed by runStartedServices, so any service start it made is handled
        // before the view is read.
        runner.runStartedServices();
        assertEquals(View.GONE, widgets.getViewFor(big).findViewById(R.id.level).getVisibility());

        widgetText.performClick();
        runner.runStartedServices();
        assertEquals(View.VISIBLE, widgets.getViewFor(big).findViewById(R.id.level).getVisibility());
    }

    @Test
    public void fillColourBandFollowsTheLevel() {
        // Skin 9 (the default position 8); (30, 95) lies inside the battery body, in its lowest five percent.
        assertEquals(0xFF43A047, BatteryService.createWidgetBitmap(runner.app, 8, 57, 0, false).getPixel(30, 95));
        // The same pixel at level 5 has a different colour from the one at level 57, so the band's
        // colour depends on the level and not only on the skin.
        assertEquals(0xFFE53935, BatteryService.createWidgetBitmap(runner.app, 8, 5, 0, false).getPixel(30, 95));
        Bitmap empty = BatteryService.createWidgetBitmap(runner.app, 8, 0, 0, false);
        // Level 0 makes the clip in createBatteryBitmapBig run from height to height, which is
        // empty, so no band is drawn there and the pixel shows the layer beneath.
        assertEquals(0xFF039BE5, empty.getPixel(30, 95));
    }
}

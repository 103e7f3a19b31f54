/*
 * Checks three settings rows against the running app through AppRunner. The notification box makes
 * BatteryService show and then remove a foreground notification. The autostart box decides whether
 * ACTION_POWER_CONNECTED opens the main screen. The battery usage row must start nothing when no
 * activity handles its intent. A click takes effect only after runStartedServices, or after idling
 * the main looper, delivers what the app started or sent.
 */
package com.lantatix.customizedbatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lantatix.customizedbatterywidget.servant.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatterySettingActivityTest {
    private final AppRunner runner = new AppRunner();
    /**
     * Created anew for each test, before the test body runs and before the first test starts the
     * service.
     */
    private final BatterySettingActivity settings = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();

    @Test
    public void notificationBoxPutsUpAndTakesAwayTheForegroundNotification() {
        BatteryService service = runner.startServiceWithBattery(57, 0);
        CheckBox box = (CheckBox) settings.findViewById(R.id.check_box_nitification);

        box.performClick();
        // The click reaches the service as a started intent, so nothing changes until it is handed
        // over here.
        runner.runStartedServices();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View content = notification.contentView.apply(runner.app, null);
        // The 57 comes from the battery broadcast that startServiceWithBattery sent.
        assertEquals("57% remaining", ((TextView) content.findViewById(R.id.text)).getText().toString());
        assertEquals(MainBatteryActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted along with the foreground state.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        box.performClick();
        runner.runStartedServices();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void powerConnectedOpensMainScreenOnlyWithAutostart() {
        CheckBox box = (CheckBox) settings.findViewById(R.id.check_box_auto_open);
        runner.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the box still unticked, the receiver reads false, so the broadcast starts nothing.
        assertNull(shadowOf(runner.app).getNextStartedActivity());

        box.performClick();
        runner.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // openStartedActivity asserts the class of the started activity, so this fails if nothing
        // else or nothing at all was started.
        runner.openStartedActivity(MainBatteryActivity.class);

        box.performClick();
        runner.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(runner.app).getNextStartedActivity());
    }

    @Test
    public void batteryUsageRowWithNoHandlerKeepsTheScreenOpen() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the test passes only if the row starts nothing and the screen survives.
        shadowOf(runner.app).checkActivities(true);
        settings.findViewById(R.id.buttery_leyout).performClick();
        assertNull(shadowOf(runner.app).getNextStartedActivity());
    }
}

package com.lantatix.customizedbatterywidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.lantatix.customizedbatterywidget.servant.BatteryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * Joins the app's parts under Robolectric as Android would: the launcher start, the service that
 * the app starts, the activities that it opens, and the device's battery broadcast, which is the
 * only stand-in.
 */
public class AppRunner {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<BatteryService> service;
    /**
     * Start ids rise from 1 over the runner's lifetime, one per delivered intent.
     */
    private int startId;

    /** Starts the package's MAIN/LAUNCHER activity and lets the splash delay pass. */
    Activity launch() throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // AsyncTask work runs on the calling thread, so it is done by the time this method
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The activity is taken from the manifest's launch intent rather than named, so the test
        // follows whatever the package declares.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // If the splash waits longer than 400 ms, the main screen is not yet started when this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    /** Hands every intent that the app started a service with to the one running BatteryService. */
    BatteryService runStartedServices() {
        Intent intent;
        // Drains the queue: starts issued while one intent is handled are picked up in the same
        // loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(BatteryService.class.getName(), intent.getComponent().getClassName());
            // Created once and kept, so later intents reach the same instance and its state.
            if (service == null) {
                service = Robolectric.buildService(BatteryService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // Runs whatever the command posted before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Throws NullPointerException if nothing has started the service yet.
        return service.get();
    }

    /** Opens the activity that the app started last, which must be of the given type. */
    <T extends Activity> T openStartedActivity(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts BatteryService as the splash screen does, then sends the battery broadcast. */
    BatteryService startServiceWithBattery(int level, int plugged) {
        app.startService(new Intent(app, BatteryService.class));
        BatteryService batteryService = runStartedServices();
        sendBattery(level, plugged);
        return batteryService;
    }

    /** The device's sticky battery broadcast. */
    void sendBattery(int level, int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level a plain percentage.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // Sticky, so receivers registered later still get the last value.
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

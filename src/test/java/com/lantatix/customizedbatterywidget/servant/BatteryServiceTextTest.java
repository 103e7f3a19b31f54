package com.lantatix.customizedbatterywidget.servant;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTextTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeLeftRules() {
        // Level 100 reads as fully charged even when unplugged.
        assertEquals("Fully charged", BatteryService.getBatteryTimeLeft(context, 100, 0));
        // The 720000 ms a percent default: 50 percent left is 10 hours.
        assertEquals("About 10 hrs left", BatteryService.getBatteryTimeLeft(context, 50, 0));
        // Charging counts the 20 percent still to gain at USB's 216000 ms a percent.
        assertEquals("About 1 hour 12 min", BatteryService.getBatteryTimeLeft(context, 80, BatteryManager.BATTERY_PLUGGED_USB));
    }

    @Test
    public void commentExamplesOfTheEstimates() {
        // 53 percent at 720000 ms a percent is 636 minutes, which is 10 hrs 36 min.
        assertEquals("About 10 hrs 36 min", BatteryService.fakeCalculation(context, 53));
        // 55 percent is 660 minutes, exactly 11 hours, so no minutes part appears.
        assertEquals("About 11 hrs left", BatteryService.fakeCalculation(context, 55));
        assertEquals("About 2000 hrs", BatteryService.calculateBatteryCharging(context, 2000, 50));
        // 2.82 hours rounds up to 3; the fraction comes back as 0.82, so 2 hours 49 minutes.
        assertEquals("About 2 hrs 49 min", BatteryService.calculateBatteryCharging(context, 3, 53));
    }
}

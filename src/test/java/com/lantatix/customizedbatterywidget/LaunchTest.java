/*
 * Checks the launcher path from start to finish. The MAIN/LAUNCHER activity is the splash screen.
 * It finishes once launch idles past its delay and opens MainBatteryActivity. After that, a
 * BatteryService start is waiting for runStartedServices.
 */
package com.lantatix.customizedbatterywidget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenAndStartsServiceAfterSplash() throws Exception {
        AppRunner runner = new AppRunner();
        Activity splash = runner.launch();
        assertTrue(splash instanceof SplashScrean);
        assertTrue(splash.isFinishing());
        runner.openStartedActivity(MainBatteryActivity.class);
        assertNotNull(runner.runStartedServices());
    }
}

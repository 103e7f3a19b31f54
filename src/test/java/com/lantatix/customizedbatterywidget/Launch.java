package com.lantatix.customizedbatterywidget;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher would, sends the battery broadcast that the device would send
 * (-Dlevel, -Dplugged) and prints what the main screen shows. Run it with
 * mvn -q test -Dtest=Launch -Dlevel=57 -Dplugged=2; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.runStartedServices();
        // Integer.getInteger reads JVM system properties; unset or non-numeric values fall back to
        // 57 and 2.
        runner.sendBattery(Integer.getInteger("level", 57), Integer.getInteger("plugged", 2));
        // The splash has queued the main screen by now; taking it also checks its type.
        MainBatteryActivity main = runner.openStartedActivity(MainBatteryActivity.class);
        // Delivers the main screen's start request, whose answer fills the texts printed below.
        runner.runStartedServices();
        System.out.println("Level:      " + ((TextView) main.findViewById(R.id.txt_view_interest_change)).getText());
        System.out.println("Status:     " + ((TextView) main.findViewById(R.id.txt_view_status)).getText().toString().replace("\n", "\n            "));
        LinearLayout skins = (LinearLayout) main.findViewById(R.id.coverflow);
        for (int pos = 0; pos < skins.getChildCount(); pos++) {
            // Only the marked preview prints; nothing prints if none is selected.
            if (skins.getChildAt(pos).isSelected()) {
                System.out.println("Skin:       " + pos + " of " + skins.getChildCount() + " (chosen)");
            }
        }
    }
}

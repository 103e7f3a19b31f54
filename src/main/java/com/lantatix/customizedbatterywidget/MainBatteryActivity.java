/*
 * Shows the battery level and status that BatteryService sends in ACTION_UPDATE_ACTIVITY
 * broadcasts, with a row of skin previews for the widgets. The receiver is registered only between
 * onStart and onStop. onStart registers it, then starts the service with
 * ACTION_MAIN_ACTIVITY_STARTED so that the service answers with its last data. Each broadcast
 * stores the level and plug state and rebuilds the previews at that level. A tap on a preview
 * saves its position under Constant.WIDGET_ID and broadcasts ACTION_UPDATE_WIDGET so that placed
 * widgets redraw with the new skin.
 */
package com.lantatix.customizedbatterywidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatix.customizedbatterywidget.servant.BatteryService;

/**
 * The main screen: the battery level and status that BatteryService reports, and the skin chooser
 * for the widgets.
 */
public class MainBatteryActivity extends Activity {
    /**
     * Background behind the chosen preview; the 8 px padding lets it show as a frame around the
     * image.
     */
    private static final int CHOSEN_SKIN_COLOR = 0xFF43A047;

    TextView txtLevel, txtStatus;
    LinearLayout coverflow;
    SharedPreferences mSettings;
    /**
     * Both stay 0 until the first broadcast, so the previews built in onCreate are drawn at level
     * 0.
     */
    int mLevel;
    int mPlugged;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            mPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            txtLevel.setText(mLevel + "%");
            // The status comes from the service's last stored values, not from this intent, for
            // example 57% remaining and About 11 hours 24 min left on two lines.
            txtStatus.setText(BatteryService.getLastBatteryStatus() + "\n" + BatteryService.getLastBatteryTimeLeft());
            showSkins();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_battery_vinille);
        mSettings = getSharedPreferences(Constant.APP_PREFERENCES, Context.MODE_PRIVATE);
        txtLevel = (TextView) findViewById(R.id.txt_view_interest_change);
        txtStatus = (TextView) findViewById(R.id.txt_view_status);
        coverflow = (LinearLayout) findViewById(R.id.coverflow);
        showSkins();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before the service is started, so the service's answer to
        // ACTION_MAIN_ACTIVITY_STARTED has a receiver.
        registerReceiver(mBatteryReceiver, new IntentFilter(BatteryService.ACTION_UPDATE_ACTIVITY));
        // The service answers with the last battery data it has.
        Intent intent = new Intent(this, BatteryService.class);
        intent.setAction(BatteryService.ACTION_MAIN_ACTIVITY_STARTED);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mBatteryReceiver);
    }

    /**
     * One preview a skin at the current level; the chosen one is marked, a tap chooses another.
     */
    private void showSkins() {
        // showSkins runs again on every broadcast and tap, so the old previews are cleared instead
        // of being added to.
        coverflow.removeAllViews();
        int chosen = mSettings.getInt(Constant.WIDGET_ID, BatteryService.DEFAULT_WIDGET);
        // Only the array's length is used, giving one preview per entry.
        int count = getResources().getIntArray(R.array.icon_sort).length;
        for (int pos = 0; pos < count; pos++) {
            // A final copy of pos for the click listener, because the loop variable keeps
            // changing.
            final int skin = pos;
            ImageView preview = new ImageView(this);
            preview.setImageBitmap(BatteryService.createWidgetBitmap(this, pos, mLevel, mPlugged, true));
            preview.setPadding(8, 8, 8, 8);
            if (pos == chosen) {
                preview.setSelected(true);
                preview.setBackgroundColor(CHOSEN_SKIN_COLOR);
            }
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before the broadcast so the widget redraw reads the new skin; the
                    // rebuild below then moves the marker to it.
                    mSettings.edit().putInt(Constant.WIDGET_ID, skin).commit();
                    sendBroadcast(new Intent(BatteryService.ACTION_UPDATE_WIDGET));
                    showSkins();
                }
            });
            coverflow.addView(preview);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_battery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, BatterySettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Keeps battery state flowing from the system's battery-changed broadcast into two home-screen
 * widget kinds, an ongoing foreground notification and a broadcast to the main activity. The
 * battery receiver reads level and plug state, builds the status and time-left strings, saves
 * values to preferences, and then refreshes the notification and the widgets. Only after that does
 * it record the last-seen values, so later calls redraw only when something changed. The time-left
 * estimate comes from a short per-plug-state history of level changes, averaged with a factor kept
 * in default preferences. Static helpers start the service with action intents that onStartCommand
 * turns into redraws, notification toggles or a replay of the last battery data.
 */
package com.lantatix.customizedbatterywidget.servant;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.lantatix.customizedbatterywidget.AppLog;
import com.lantatix.customizedbatterywidget.Constant;
import com.lantatix.customizedbatterywidget.MainBatteryActivity;
import com.lantatix.customizedbatterywidget.R;
import com.lantatix.customizedbatterywidget.widget.BatteryWidget;
import com.lantatix.customizedbatterywidget.widget.BatteryWidgetSmall;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The static fields here (status strings, last level and plug state, the sample history) are
 * shared by every instance and by the static helpers for the life of the process.
 */
public class BatteryService extends Service {

	public final static String ACTION_NOTIFICATION_ON = "com.lantatix.customizedbatterywidget.NOTIFICATION_ON";
	public final static String ACTION_NOTIFICATION_OFF = "com.lantatix.customizedbatterywidget.NOTIFICATION_OFF";
	public final static String ACTION_UPDATE_ALL = "com.lantatix.customizedbatterywidget.UPDATE_ALL";
	public final static String ACTION_UPDATE_WIDGET = "com.mycompany.myapp.UPDATE_WIDGET";
	public final static String ACTION_UPDATE_ACTIVITY = "com.mycompany.myapp.UPDATE_ACTIVITY";
	public final static String ACTION_MAIN_ACTIVITY_STARTED = "com.mycompany.myapp.MAIN_ACTIVITY_STARTED";
	public final static String EXTRA_FORSE_UPDATE_WIDGET = "EXTRA_FORSE_UPDATE_WIDGET";
	private static final String TAG = BatteryService.class.getSimpleName();
	private PendingIntent mPendingIntent;
	protected Bundle mLastBatteryData;
	/**
	 * Style index used when Constant.WIDGET_ID was never saved.
	 */
	public final static int DEFAULT_WIDGET = 8;
	/**
	 * Prefix of default-preference keys that hold a learned milliseconds-per-percent factor. The
	 * plug value is appended, so plug value 1 uses key_battery_factor1.
	 */
	private static final String KEY_BATTERY_FACTOR = "key_battery_factor";
	Context mContext;
	SharedPreferences mSettings;
	Resources mRes;
	int mLevel;
	int mPos;
	private int mPlugged;
	private Bitmap mBatteryBitmap;
	private AppWidgetManager mWidgetManager;
	int mMinus = -10;
	int minuspat = -5;
	int minuspitnadsat = -15;
	int minusdvatsat = -10;

	// forse foreground
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private static final Class<?>[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class };
	private static final Class<?>[] mSetForegroundSignature = new Class[] { boolean.class };
	/**
	 * These argument arrays are reused for every reflective call and are refilled just before each
	 * invoke.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStopForegroundArgs = new Object[1];
	private Notification mNotification;
	/**
	 * Written only by batteryInfoReceiver and read by setNotification and the static getters.
	 */
	private static String mBatteryStatus;
	private static String mBatteryTimeLeft;
	String mFixTime;
	/**
	 * These hold the previous broadcast's values for isBatteryChanged. They are updated only at
	 * the very end of batteryInfoReceiver.
	 */
	private int mLastPos;
	private static int sLastLevel;
	private static int sLastPlagged;
	/**
	 * Sample lists keyed by the EXTRA_PLUGGED value, where 0 means on battery and -1 means the
	 * extra was missing. Each list keeps at most MAX_BATTERY_STAT_COUNT samples, oldest first.
	 */
	private static final SparseArray<ArrayList<BatteryStat>> sBatteryStat = new SparseArray<ArrayList<BatteryStat>>();
	private static final int MAX_BATTERY_STAT_COUNT = 5;
	private static final BatteryStat sFirstBatteryState = new BatteryStat();

	static {
		// Starting at -1 lets the first getBatteryFactor call with a different plug value take a
		// fresh baseline.
		sFirstBatteryState.plugged = -1;
	}

	public BatteryService() {
		super();
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Every field the receivers read is set before they are registered. ACTION_BATTERY_CHANGED
		// is sticky, so registering delivers the current state without waiting for the next
		// change.
		mWidgetManager = AppWidgetManager.getInstance(this);
		mPendingIntent = createPendingIntent();
		mSettings = getSharedPreferences(Constant.APP_PREFERENCES, Context.MODE_PRIVATE);
		mContext = getApplicationContext();
		mRes = mContext.getResources();
		// Seeds the level with the last value saved by timeLifeCalculateNotify, or 0.
		mLevel = mSettings.getInt(Constant.SAVED_LEVEL_NOTIFY, 0);
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(mCustomBatteryReceiver, new IntentFilter(ACTION_UPDATE_WIDGET));

		// getMethod looks for the public startForeground(int, Notification) and
		// stopForeground(boolean). If they are missing, the code looks for setForeground(boolean).
		// If neither is found, the service cannot start.
		try {
			mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			try {
				mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
				// Nulling both makes startForegroundCompat and stopForegroundCompat take their
				// old-API branches.
				mStartForeground = mStopForeground = null;
			} catch (NoSuchMethodException ee) {
			}
		}
		if (mStartForeground == null && mSetForeground == null) {
			throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
		}
	}

	/**
	 * Redraws both widget kinds from saved settings instead of a live broadcast. The plug state
	 * becomes 1 or 0 from the saved charging flag, so only charging versus not charging survives.
	 * The WIDGET_TEXT_OFF value is passed as the level-text visibility, where true shows the text.
	 */
	private void updateWidgetsBySettings(Intent intent) {
		int level = mSettings.getInt(Constant.SAVED_LEVEL_NOTIFY, mLevel);
		int plugged = mSettings.getBoolean(Constant.UPDATE_CHARACTIN, false) ? 1 : 0;
		int pos = mSettings.getInt(Constant.WIDGET_ID, DEFAULT_WIDGET);
		boolean forse = mSettings.getBoolean(Constant.WIDGET_TEXT_OFF, true);
		// A changed setting redraws whether or not the battery has changed.
		updateBigWidget(pos, level, plugged, forse);
		updateSmallWidget(pos, level, plugged, forse);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_UPDATE_WIDGET.equals(action)) {
				updateWidgetsBySettings(intent);
			} else if (ACTION_NOTIFICATION_ON.equals(action) || ACTION_NOTIFICATION_OFF.equals(action)) {
				setNotification();
			} else if (ACTION_UPDATE_ALL.equals(action)) {
				updateWidgetsBySettings(intent);
				setNotification();
			} else if (ACTION_MAIN_ACTIVITY_STARTED.equals(action)) {
				// mLastBatteryData stays null until the first battery broadcast, and then nothing
				// is sent.
				sendUpdateActivity(mLastBatteryData);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void sendUpdateActivity(Bundle batteryData) {
		// Forwards the battery broadcast's extras unchanged under ACTION_UPDATE_ACTIVITY.
		if (batteryData != null) {
			Intent intentToActivity = new Intent(ACTION_UPDATE_ACTIVITY);
			intentToActivity.putExtras(batteryData);
			sendBroadcast(intentToActivity);
		}
	}

	/**
	 * Unregisters both receivers, then starts the service again with an action-less intent.
	 * onCreate registers them anew, and onStartCommand ignores the missing action.
	 */
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryInfoReceiver);
		unregisterReceiver(mCustomBatteryReceiver);
		Log.v("Destroy_inService", "Destroy_inService");
		Intent intentService = new Intent(this, BatteryService.class);
		startService(intentService);
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Saves the seconds since boot, measured by elapsedRealtime and including deep sleep, together
	 * with the level. onCreate and updateWidgetsBySettings later read that level back.
	 */
	public static void timeLifeCalculateNotify(Context context, int procent) {
		SharedPreferences settings = context.getSharedPreferences(Constant.APP_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putLong(Constant.SAVED_TIME_BATTERY, SystemClock.elapsedRealtime() / 1000).putInt(Constant.SAVED_LEVEL_NOTIFY, procent).commit();
	}

	/**
	 * The factor is milliseconds per percent. Discharging multiplies it by the level; charging
	 * multiplies it by the percent still missing. For example, at level 47 on battery with the
	 * 720000 default, 33,840,000 ms gives 9 hours 24 minutes.
	 */
	public static String getBatteryTimeLeftNew(Context context, int level, int plugged) {
		long factor = getBatteryFactor2(context, level, plugged);
		boolean isCharging = plugged > 0;
		long timeLeft = isCharging ? factor * (100 - level) : factor * level;
		Calendar calendar = Calendar.getInstance();
		// With UTC and the milliseconds read as an epoch time, the calendar fields split the span
		// directly. DAY_OF_YEAR minus one gives whole days.
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(timeLeft);
		int days = calendar.get(Calendar.DAY_OF_YEAR) - 1;
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		// Days are capped at 9, so a longer estimate still shows 9.
		if (days > 9) {
			days = 9;
		}
		String daysStr = "";
		String space = " ";
		if (days == 1) {
			daysStr = space + days + space + context.getString(R.string.day);
		} else if (days > 1) {
			daysStr = space + days + space + context.getString(R.string.days);
		}
		String hoursStr = "";
		if (hours > 0) {
			hoursStr += space + hours + space;
		}
		// Minutes appear only when there are minutes and no days part. This flag also chooses
		// between the hour/hours and hor/hors string pairs. For example, 9 h 24 m gives " 9 hours
		// 24 min_charge", while 10 h 0 m gives " 10 hors".
		boolean isMinutesFractional = minutes > 0 && TextUtils.isEmpty(daysStr);
		if (hours == 1) {
			if (isMinutesFractional) {
				hoursStr += context.getString(R.string.hour);
			} else {
				hoursStr += context.getString(R.string.hor);
			}
		} else if (hours > 1) {
			if (isMinutesFractional) {
				hoursStr += context.getString(R.string.hours);
			} else {
				hoursStr += context.getString(R.string.hors);

			}
		}
		String minutesStr = "";
		if (isMinutesFractional) {
			minutesStr = space + minutes + space + context.getString(R.string.min_charge);
		}
		// The left suffix is added only when not charging.
		return context.getString(R.string.ostalos) + daysStr + hoursStr + minutesStr + (isCharging ? "" : space + context.getString(R.string.left));
	}

	/**
	 * One sample of plug value, level and wall-clock time in milliseconds.
	 */
	private static class BatteryStat {

		int plugged;
		int level;
		long timestamp;

		@Override
		public String toString() {
			return "{" + plugged + ", " + level + ", " + timestamp + "}";
		}

	}

	/**
	 * Takes a baseline whenever the plug value changes, then measures milliseconds per percent
	 * since that baseline and averages it with the stored factor. For example, a baseline at level
	 * 80 and level 78 reached 240,000 ms later gives 120,000. With a stored value of 100,000 the
	 * result is 110,000.
	 */
	private static long getBatteryFactor(Context context, int level, int plugged) {
		if (sFirstBatteryState.plugged != plugged) {
			sFirstBatteryState.plugged = plugged;
			sFirstBatteryState.level = level;
			sFirstBatteryState.timestamp = System.currentTimeMillis();
		}

		List<Long> kk = new ArrayList<Long>();
		if (sFirstBatteryState.level != level) {
			// Math.abs makes charging and discharging both give a positive rate.
			final int lev = Math.abs(sFirstBatteryState.level - level);
			final long time = Math.abs(sFirstBatteryState.timestamp - System.currentTimeMillis());
			final long k = time / lev;
			kk.add(k);
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String factorKey = KEY_BATTERY_FACTOR + Long.toString(plugged);
		long prefFactor = pref.getLong(factorKey, 0);
		if (prefFactor != 0) {
			kk.add(prefFactor);
		}
		long sum = 0;
		for (long k : kk) {
			sum += k;
		}
		final int size = kk.size();
		long factor = size != 0 ? sum / size : 0;
		// With no measurement and no stored value, it falls back to a fixed default per plug type.
		if (factor == 0) {
			// default milliseconds per percent
			switch (plugged) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				factor = 72000;
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				factor = 216000;
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				factor = 288000;
				break;
			default:
				factor = 720000;
				break;
			}
		}

		// Stores the result, even a default, so the next call averages against it.
		pref.edit().putLong(factorKey, factor).commit();

		AppLog.e(TAG, System.currentTimeMillis() + ", level: " + level + ", " + plugged + ", factor: " + factor);
		return factor;
	}

	private static final long ONE_MINUTE = 1000 * 60;

	/**
	 * Walks the plug state's samples from newest to oldest and turns each adjacent pair with
	 * different levels into milliseconds per percent. Samples (80, 0), (79, 600,000) and (78,
	 * 1,260,000) give 660,000 and 600,000; adding a stored 720,000 averages to 660,000. The new
	 * reading is recorded only after the factor is computed, so it counts from the next call on.
	 */
	private static long getBatteryFactor2(Context context, int level, int plugged) {
		ArrayList<BatteryStat> batteryStat = sBatteryStat.get(plugged);
		if (batteryStat == null) {
			batteryStat = new ArrayList<BatteryStat>();
			sBatteryStat.put(plugged, batteryStat);
		}
		// sLastPlagged still holds the previous broadcast's value here, because the receiver
		// updates it only after this method runs. The history of the new plug state is dropped
		// when it has two or more samples and its newest level differs from the current one.
		if (plugged != sLastPlagged) {
			if (batteryStat.size() > 1) {
				final BatteryStat statLast = batteryStat.get(batteryStat.size() - 1);
				if (statLast.level != level) {
					batteryStat.clear();
				}
			}
		}
		int lastLevel = -1;
		long lastTime = 0;
		List<Long> factorsArray = new ArrayList<Long>();
		for (int i = batteryStat.size() - 1; i >= 0; i--) {
			final BatteryStat statLast = batteryStat.get(i);
			// The first sample visited is the newest; its level and time decide below whether a
			// new sample is due.
			if (lastLevel == -1 && statLast != null) {
				lastLevel = statLast.level;
				lastTime = statLast.timestamp;
			}
			if (i == 0) {
				break;
			}
			final BatteryStat statBefore = batteryStat.get(i - 1);
			if (statLast == null || statBefore == null) {
				continue;
			}
			if (statLast.level != statBefore.level) {
				final int lev = Math.abs(statLast.level - statBefore.level);
				final long time = Math.abs(statLast.timestamp - statBefore.timestamp);
				final long k = time / lev;
				factorsArray.add(k);
			}
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String factorKey = KEY_BATTERY_FACTOR + Long.toString(plugged);
		long prefFactor = pref.getLong(factorKey, 0);
		// The stored factor is skipped when an equal pair value is already present, so it is not
		// counted twice.
		if (prefFactor != 0 && !factorsArray.contains(prefFactor)) {
			factorsArray.add(prefFactor);
		}
		long sum = 0;
		for (long k : factorsArray) {
			sum += k;
		}
		boolean newFactorValue = false;
		final int size = factorsArray.size();
		// Averaging needs at least two values. One lone measurement, or only the stored value,
		// yields 0 and so the default.
		long factor = size > 1 ? sum / size : 0;
		final long now = System.currentTimeMillis();
		// A sample is added only when the level moved, and at most one per minute. lastTime 0
		// means the list was empty.
		if (level != lastLevel) {
			boolean moreThenMinute = now - lastTime > ONE_MINUTE;
			if (lastTime == 0 || moreThenMinute) {
				final BatteryStat newStat = new BatteryStat();
				newStat.level = level;
				newStat.plugged = plugged;
				newStat.timestamp = now;
				addToStat(newStat);
			}
		}
		newFactorValue = factor != 0;
		if (factor == 0) {
			// default milliseconds per percent
			switch (plugged) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				factor = 72000;
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				factor = 216000;
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				factor = 288000;
				break;
			default:
				factor = 720000;
				break;
			}
		}
		// Only an averaged factor is written back; defaults are never stored.
		if (newFactorValue) {
			pref.edit().putLong(factorKey, factor).commit();
		}

		AppLog.e(TAG, System.currentTimeMillis() + ", level: " + level + ", " + plugged + ", factor: " + factor + ", a:" + batteryStat.toString());

		return factor;
	}

	/**
	 * Drops the oldest sample once the list is full, so lists never exceed five entries.
	 * getBatteryFactor2 creates the list before calling this, so that path never hits the null
	 * return.
	 */
	private static void addToStat(BatteryStat newStat) {
		final ArrayList<BatteryStat> stat = sBatteryStat.get(newStat.plugged);
		if (stat == null) {
			return;
		}
		if (stat.size() == MAX_BATTERY_STAT_COUNT) {
			stat.remove(0);
		}
		stat.add(newStat);
	}

	/**
	 * At 100 or more the ready string is returned and getBatteryFactor2 is not called, so no
	 * sample is recorded.
	 */
	public static String getBatteryTimeLeft(Context context, int level, int plugged) {// расчет
																						// оставшегося
																						// времени
		String batteryTimeLeft;
		if (level >= 100) {
			batteryTimeLeft = context.getString(R.string.rady_to_use);
		} else {
			batteryTimeLeft = getBatteryTimeLeftNew(context, level, plugged);
		}
		return batteryTimeLeft;
	}

	/**
	 * For example, level 57 while charging gives "57% " followed by the remain_voll string.
	 */
	public static String getBatteryStatus(Context context, int level, int plugged) {
		String s = context.getString(R.string.remain);
		if (plugged > 0) {
			s = context.getString(R.string.remain_voll);
		}
		s = Integer.toString(level) + "%" + " " + s;
		return s;
	}

	/**
	 * The bitmap is cached and rebuilt when absent or when style, level or plug state differ from
	 * the last broadcast. During a broadcast that changed anything, every call rebuilds it,
	 * because the last-seen values are updated only afterwards.
	 */
	protected Bitmap getBatteryBitmap(int level, int pos, int plugged, boolean force) {
		if (mBatteryBitmap == null || isBatteryChanged(pos, level, plugged)) {
			mBatteryBitmap = createWidgetBitmap(this, pos, level, plugged, false);
		}
		return mBatteryBitmap;
	}

	/**
	 * With force set, the widgets are redrawn even when nothing changed.
	 */
	protected void updateWidgets(int pos, int level, int plugged, boolean force) {
		boolean needToUpdate = force || isBatteryChanged(pos, level, plugged);

		if (needToUpdate) {
			updateBigWidget(pos, level, plugged, force);
			updateSmallWidget(pos, level, plugged, force);
		}
	}

	/**
	 * The position comes from this instance, while level and plug state come from static fields.
	 */
	private boolean isBatteryChanged(int pos, int level, int plugged) {
		return pos != mLastPos || level != sLastLevel || plugged != sLastPlagged;
	}

	/**
	 * Opens MainBatteryActivity. The notification and both widget layouts share this intent as
	 * their tap action.
	 */
	private PendingIntent createPendingIntent() {
		final Intent intent = new Intent(this, MainBatteryActivity.class);
		return PendingIntent.getActivity(this, 0, intent, 0);
	}

	/**
	 * Pushes one RemoteViews to every placed BatteryWidget at once. When none are placed it
	 * returns false and builds no bitmap.
	 */
	private boolean updateBigWidget(int pos, int level, int plugged, boolean textVis) {
		boolean visibile = false;
		final ComponentName componentName = new ComponentName(this, BatteryWidget.class);
		final int widgetIds[] = mWidgetManager.getAppWidgetIds(componentName);
		if (widgetIds.length > 0) {
			AppLog.e(TAG, "update big widget!");
			RemoteViews thisViews = createRemoteView(R.layout.widget_file, pos, level, plugged, getBatteryBitmap(level, pos, plugged, false), textVis);
			mWidgetManager.updateAppWidget(widgetIds, thisViews);
			visibile = true;
		}
		return visibile;
	}

	/**
	 * Same as updateBigWidget, for BatteryWidgetSmall and its smaller layout.
	 */
	private boolean updateSmallWidget(int pos, int level, int plugged, boolean textVis) {
		boolean visibile = false;
		final ComponentName componentName = new ComponentName(this, BatteryWidgetSmall.class);
		final int widgetIds[] = mWidgetManager.getAppWidgetIds(componentName);
		if (widgetIds.length > 0) {
			AppLog.e(TAG, "update small widget!");
			RemoteViews thisViews = createRemoteView(R.layout.widget_file_small, pos, level, plugged, getBatteryBitmap(level, pos, plugged, false),
					textVis);
			mWidgetManager.updateAppWidget(widgetIds, thisViews);
			visibile = true;
		}
		return visibile;
	}

	private RemoteViews createRemoteView(int layout, int pos, int level, int plugged, Bitmap widgetBitmap, boolean textVis) {
		RemoteViews thisViews = new RemoteViews(getPackageName(), layout);
		thisViews.setOnClickPendingIntent(R.id.battery_image, mPendingIntent);
		// The charging mark is hidden only for plug value 0, so -1 from a missing extra shows it.
		thisViews.setViewVisibility(R.id.is_charging, plugged == 0 ? View.GONE : View.VISIBLE);
		thisViews.setTextViewText(R.id.level, level + "%");
		thisViews.setViewVisibility(R.id.level, textVis ? View.VISIBLE : View.GONE);
		thisViews.setImageViewBitmap(R.id.battery_image, widgetBitmap);
		return thisViews;
	}

	/**
	 * Picks drawables by name from the style number in R.array.icon_sort; getIdentifier returns 0
	 * for a missing name. For example, style 4 at level 25 tries btr4_color_bg2, then
	 * btr4_color_bg1, then the fixed btr10_color_bg1. Levels above 100 keep colour 1, and negative
	 * levels get colour 3.
	 */
	public static Bitmap createWidgetBitmap(Context context, int pos, int level, int pluget, boolean dialog_ic) {
		Resources res = context.getResources();
		int icon[] = res.getIntArray(R.array.icon_sort);
		int img = pos < icon.length ? icon[pos] : icon[0];
		int colorIndex = 1;
		if (level <= 100 && level >= 30) {
			colorIndex = 1;
		} else if (level < 30 && level >= 10) {
			colorIndex = 2;
		} else if (level < 10) {
			colorIndex = 3;
		}
		int color = res.getIdentifier("btr" + img + "_color_bg" + colorIndex, "drawable", context.getPackageName());
		while (color == 0 && colorIndex > 1) {
			colorIndex--;
			color = res.getIdentifier("btr" + img + "_color_bg" + colorIndex, "drawable", context.getPackageName());
		}
		if (color == 0) {
			color = R.drawable.btr10_color_bg1;
		}

		int bg = res.getIdentifier("btr" + img + "_extra_bg", "drawable", context.getPackageName());
		int indicator = res.getIdentifier("btr" + img + "_mask", "drawable", context.getPackageName());
		int outline = res.getIdentifier("btr" + img + "_main_pic", "drawable", context.getPackageName());

		return BatteryDrawable.createBatteryBitmapBig(res, bg, indicator, color, outline, level, pos, dialog_ic);

	}

	/**
	 * Sends an explicit, action-less broadcast to each widget provider class; updateInfoOnWidget
	 * sends the same pair.
	 */
	public void sendBrotcast(int levels) {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, BatteryWidget.class);
		sendBroadcast(intent);
		Intent intentWidgetSmall = new Intent(context, BatteryWidgetSmall.class);
		sendBroadcast(intentWidgetSmall);
	}

	public void updateInfoOnWidget(Boolean buls) {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, BatteryWidget.class);
		sendBroadcast(intent);
		Intent intentWidgetSmall = new Intent(context, BatteryWidgetSmall.class);
		sendBroadcast(intentWidgetSmall);
	}

	/**
	 * Order matters here. The strings are built before setNotification reads them, and
	 * getBatteryTimeLeft runs while sLastPlagged still holds the old plug value. updateWidgets
	 * compares against the old values before they are overwritten at the end.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			mPos = mSettings.getInt(Constant.WIDGET_ID, DEFAULT_WIDGET);
			// Gives -1 when the plug extra is missing.
			mPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			boolean forse = mSettings.getBoolean(Constant.WIDGET_TEXT_OFF, true);
			mSettings.edit().putInt(Constant.SAVED_STATISTICA, mLevel).commit();
			mBatteryStatus = getBatteryStatus(BatteryService.this, mLevel, mPlugged);
			mBatteryTimeLeft = getBatteryTimeLeft(BatteryService.this, mLevel, mPlugged);
			mSettings.edit().putInt(Constant.SAVED_LEVEL_NOTE, mLevel).commit();
			boolean fillWidget = mPlugged > 0;
			// This saved charging flag is what updateWidgetsBySettings turns back into plug value
			// 1 or 0.
			mSettings.edit().putBoolean(Constant.UPDATE_CHARACTIN, fillWidget).commit();
			setNotification();
			updateWidgets(mPos, mLevel, mPlugged, forse);
			Bundle batteryData = intent.getExtras();
			sendUpdateActivity(batteryData);
			// Kept so ACTION_MAIN_ACTIVITY_STARTED can replay it to the activity.
			mLastBatteryData = batteryData;
			mLastPos = mPos;
			sLastLevel = mLevel;
			sLastPlagged = mPlugged;
		}
	};

	/**
	 * Handles ACTION_UPDATE_WIDGET broadcasts the same way onStartCommand handles that action.
	 */
	BroadcastReceiver mCustomBatteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateWidgetsBySettings(intent);

		}

	};

	private void setNotification() {

		// Whether the notification shows is decided only by this saved preference, whatever action
		// triggered the call.
		boolean notify = mSettings.getBoolean(Constant.SAVED_NOTOFICATION, false);
		if (notify) {
			// A zero level, as before any battery broadcast, is replaced by the last saved level.
			if (mLevel == 0)
				mLevel = mSettings.getInt(Constant.SAVED_LEVEL_NOTIFY, 0);
			int pos = mSettings.getInt(Constant.WIDGET_ID, DEFAULT_WIDGET);
			int icon = R.drawable.ic_notify_percent;
			// Title and small text are the strings the battery receiver last built.
			CharSequence contentTitle = mBatteryStatus;
			boolean onlyTicker = false;
			// The first notification goes through startForegroundCompat; later ones only re-post
			// with the same id, Constant.NOTIFY_ID, updating the ongoing foreground notification in place.
			if (mNotification == null) {
				onlyTicker = true;
				mNotification = new Notification(icon, null, System.currentTimeMillis());
				mNotification.contentIntent = mPendingIntent;
				mNotification.iconLevel = mLevel + 1;
				mNotification.flags |= Notification.FLAG_NO_CLEAR;
				mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			}
			RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.custom_layout);
			remoteView.setImageViewBitmap(R.id.image, getBatteryBitmap(mLevel, pos, mPlugged, onlyTicker));

			remoteView.setTextViewText(R.id.text, contentTitle);
			remoteView.setTextViewText(R.id.text_small, mBatteryTimeLeft);
			remoteView.setViewVisibility(R.id.charging, mPlugged > 0 ? View.VISIBLE : View.INVISIBLE);

			// Switches to white text on a specific manufacturer's API 9 and 10 devices.
			if (useLightText()) {
				remoteView.setTextColor(R.id.text, 0xFFFFFFFF);
				remoteView.setTextColor(R.id.text_small, 0xFFFFFFFF);
			}

			mNotification.contentView = remoteView;
			mNotification.iconLevel = mLevel + 1;
			mNotification.contentIntent = mPendingIntent;

			if (onlyTicker) {
				startForegroundCompat(Constant.NOTIFY_ID, mNotification);
			} else {
				getNotifyManager().notify(Constant.NOTIFY_ID, mNotification);
			}
		} else {
			stopNotification();
		}
	}

	/**
	 * Clearing the notification makes the next setNotification start foreground again instead of
	 * re-posting.
	 */
	private void stopNotification() {
		stopForegroundCompat(Constant.NOTIFY_ID);
		mNotification = null;
	}

	/**
	 * stopForeground(true) also removes the notification. The old path cancels it explicitly and
	 * then clears foreground state.
	 */
	private void stopForegroundCompat(int id) {
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
		} else {
			getNotifyManager().cancel(id);
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean useLightText() {
		return Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11 && Build.MANUFACTURER.equalsIgnoreCase("samsung");
	}

	@SuppressWarnings("deprecation")
	private void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
		} else {
			// Fall back on the old API.
			mSetForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
			getNotifyManager().notify(id, notification);
		}
	}

	private NotificationManager getNotifyManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Exceptions from the reflective call, including ones thrown inside the invoked method, are
	 * caught and dropped.
	 */
	private void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (Exception e) {
			// Should not happen.

		}
	}

	/**
	 * The remaining share of emcost is divided by 0.5, which doubles it; the whole part becomes
	 * hours and the fraction becomes minutes. DecimalFormat rounds half-even, so the quotient can
	 * round up. For example, 5.7 rounds to 6, 1 - 0.3 = 0.7 gives 42 minutes, and 5.7 - 0.7 gives
	 * 5 hours.
	 */
	public static String calculateBatteryCharging(Context context, double emcost, int level) {
		DecimalFormat decFormOstatoc = new DecimalFormat("00");
		DecimalFormat decFormTseloe = new DecimalFormat("0");
		String minutesText = null;
		String hour = null;
		String calculateTseloe = decFormTseloe.format((emcost - ((emcost / 100.0) * level)) / 0.5);
		double parseTseloe = Double.parseDouble(calculateTseloe);
		double convertTseloe = (emcost - ((emcost / 100.0) * level)) / 0.5;
		if (parseTseloe < convertTseloe) {
			double convertdecOstatoc = convertTseloe - parseTseloe;
			minutesText = decFormOstatoc.format((10 * convertdecOstatoc) * 6);
			hour = decFormTseloe.format(parseTseloe);
		} else if (parseTseloe > convertTseloe) {
			double convertdecOstatoc = parseTseloe - convertTseloe;
			convertdecOstatoc = 1 - convertdecOstatoc;
			minutesText = decFormOstatoc.format((10 * convertdecOstatoc) * 6);
			hour = decFormTseloe.format(convertTseloe - convertdecOstatoc);
		} else {
			// A whole number of hours.
			minutesText = "0";
			hour = calculateTseloe;
		}

		int hrs;
		int minuts = 0;
		// If parsing fails, hrs falls to 0, and the minutes stay 0 when their own parse failed.
		try {
			hrs = Integer.parseInt(hour);
			minuts = Integer.parseInt(minutesText);
		} catch (RuntimeException e) {
			hrs = 0;
		}
		String hourCapacity;
		if (hrs == 1) {
			hourCapacity = hour + " " + context.getString(R.string.hor) + " ";
		} else if (hrs == 0) {
			hourCapacity = "";
		} else {
			hourCapacity = hour + " " + context.getString(R.string.hors) + " ";
		}

		String minutsCapacity;
		// Zero hours and zero minutes, as at level 100, give the ready string. Otherwise the okolo
		// prefix is joined and trimmed.
		if (minuts == 0 && hrs == 0) {
			minutsCapacity = context.getString(R.string.rady_to_use);
		} else {
			minutsCapacity = minuts == 0 ? "" : minuts + " " + context.getString(R.string.min_charge);
			minutsCapacity = (context.getString(R.string.okolo) + " " + hourCapacity + minutsCapacity).trim();
		}

		return minutsCapacity;
	}

	/**
	 * Assumes 20 hours for a full battery, so hoursLeft is 0.2 × level. For example, level 47
	 * gives 9.4, which becomes "9 hors 24 min"; level 50 gives exactly 10 and takes the whole-hour
	 * branch.
	 */
	public static String fakeCalculation(Context context, int level) {
		double bat = 20;
		double hoursLeft = (bat * level) / 100;
		DecimalFormat decFormOstatoc = new DecimalFormat("0");
		String startText = decFormOstatoc.format(hoursLeft);
		double tseloe = Double.parseDouble(startText);
		String minutesText = null;
		String hour = null;
		int hrs = 0;
		String timeLeftText = null;
		int minuts = 0;

		if (hoursLeft > tseloe) {
			double fraction = hoursLeft - tseloe;
			minutesText = decFormOstatoc.format((10 * fraction) * 6);
			// hoursLeft - fraction is the whole-hour count, scaled by 10, truncated and divided
			// back.
			int d = (int) (10 * (hoursLeft - fraction));
			try {
				hrs = d / 10;
				minuts = Integer.parseInt(minutesText);
			} catch (RuntimeException e) {
				hrs = 0;
			}

			if (hrs == 1) {
				hour = hrs + " " + context.getString(R.string.hor);
			} else if (hrs == 0) {
				hour = "";
			} else {
				hour = hrs + " " + context.getString(R.string.hors);
			}

			timeLeftText = context.getString(R.string.ostalos) + " " + hour + " " + minuts + " " + context.getString(R.string.min);
		} else if (tseloe > hoursLeft) {

			// Here the rounding went up, so the minutes are taken from 1 minus the overshoot.
			double fraction = tseloe - hoursLeft;
			fraction = 1 - fraction;
			minutesText = decFormOstatoc.format((10 * fraction) * 6);
			int d = (int) (10 * (hoursLeft - fraction));
			try {
				hrs = d / 10;
				minuts = Integer.parseInt(minutesText);
			} catch (RuntimeException e) {
				hrs = 0;
			}

			if (hrs == 1) {
				hour = hrs + " " + context.getString(R.string.hor) + " ";
			} else if (hrs == 0) {
				hour = "";
			} else {
				hour = hrs + " " + context.getString(R.string.hors) + " ";
			}

			timeLeftText = context.getString(R.string.ostalos) + " " + hour + minuts + " " + context.getString(R.string.min);
		} else if (tseloe == hoursLeft) {
			// The singular form is chosen only when exactly one hour is left.
			timeLeftText = context.getString(R.string.ostalos) + " " + startText + " " + context.getString(tseloe == 1 ? R.string.hor : R.string.hors) + " "
					+ context.getString(R.string.left);

		}

		return timeLeftText;
	}

	/**
	 * Both actions reach setNotification, which re-reads the saved preference, so the caller must
	 * save it before calling.
	 */
	public static void updateNotification(Context context, boolean isChecked) {
		Intent intent = new Intent(context, BatteryService.class);
		intent.setAction(isChecked ? ACTION_NOTIFICATION_ON : ACTION_NOTIFICATION_OFF);
		context.startService(intent);
	}

	/**
	 * Asks the service to redraw the widgets from settings and refresh the notification.
	 */
	public static void updateWidgetsAndNotification(Context context) {
		Intent intent = new Intent(context, BatteryService.class);
		intent.setAction(ACTION_UPDATE_ALL);
		context.startService(intent);
	}

	/**
	 * Returns null until the first battery broadcast in this process; the same holds for
	 * getLastBatteryTimeLeft.
	 */
	public static String getLastBatteryStatus() {
		return mBatteryStatus;
	}

	public static String getLastBatteryTimeLeft() {
		return mBatteryTimeLeft;
	}
}

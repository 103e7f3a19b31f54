/*
 * Shows a splash layout, starts the battery service if it is not already running, then after 400
 * ms runs an empty background task whose completion opens the main battery screen with a zoom
 * transition and closes the splash. The delayed launch is posted on every start and cancelled on
 * stop, so leaving early skips the handoff.
 */
package com.lantatix.customizedbatterywidget;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lantatix.customizedbatterywidget.servant.BatteryService;

public class SplashScrean extends FragmentActivity{
	Context mContext;
	Activity mActivity;
	CatTask mSplashTask;
	Handler mHandler = new Handler();
	public static TransitionType transitionType;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);
		
		// Checking first means a service that is already running gets no extra start request.
		if (!isMyServiceRunning()) {
			 startService(new Intent(SplashScrean.this,
			 BatteryService.class));
			 }
	}
	
	
	/**
	 * Matches each running service's class name against BatteryService's fully qualified name; an
	 * empty list yields false.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
		.getRunningServices(Integer.MAX_VALUE)) {
		if (BatteryService.class.getName().equals(
		service.service.getClassName())) {
		return true;
		}
		}
		return false;
		}
	
	
	@Override
	protected void onStart() {
	
		super.onStart();
		mContext = getApplicationContext();
		mActivity = this;
		// Posting from onStart means each return to this screen restarts the delayed launch;
		// onStop cancels a launch still pending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSplashTask = new CatTask(mContext);
				mSplashTask.execute();
			}
		}, 400);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passing null clears every pending callback on this handler, including the delayed
		// launch.
		mHandler.removeCallbacksAndMessages(null);
		if (mSplashTask != null) {
			// A cancelled task skips onPostExecute, so the main screen does not open.
			mSplashTask.cancel(false);
		}
	}
	public enum TransitionType 
	{
		Zoom
	}
	
	public class CatTask extends AsyncTask<Void, Void, Void> {

		Context context;

		private CatTask(Context context) {
			this.context = context.getApplicationContext();

		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mActivity.startActivity(new Intent(mActivity, MainBatteryActivity.class));
			transitionType = TransitionType.Zoom;
			// Called straight after startActivity so the zoom animations apply to this switch.
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			mActivity.finish();	
			
		}
	}

}

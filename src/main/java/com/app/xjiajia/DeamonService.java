/*
 * Runs as a sticky started service that holds a receiver for the relaunch broadcast from onCreate
 * until onDestroy. When that broadcast arrives, the receiver starts XLaunch and passes on the
 * broadcast's restartlaunch extra as launchParams.
 */
package com.app.xjiajia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * Outlives the launcher in a process of its own, so that the launcher can be started again once
 * the game data has been extracted.
 */
public class DeamonService extends Service
{
	private static final String TAG = "Deamon";

	private final BroadcastReceiver mRelaunchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "relaunch XLaunch");
			Intent launch = new Intent(DeamonService.this, XLaunch.class);
			// A service has no task of its own, so the new-task flag is required before
			// startActivity can be called from here.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launch.putExtra("launchParams", intent.getStringExtra("restartlaunch"));
			startActivity(launch);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mRelaunchReceiver, new IntentFilter("send.relaunch.message"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Log.e(TAG, "GameDataPath: " + intent.getStringExtra("GameDataPath"));
		}
		// START_STICKY asks the system to recreate the service after its process is killed, and
		// the intent can then be null, which is why it is checked above.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mRelaunchReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

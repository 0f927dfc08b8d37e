package com.mivoria.rant.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.rant.activities.SettingsActivity;
import com.mivoria.rant.rssfeed.TopicFeedLoader;

/**
 * Handles refreshing of content in background based on user defined "content refresh" settings. 
 */
public class MyAlarmReceiver extends BroadcastReceiver {

	/**
	 * Registers the repeating refresh alarm unless one already exists. The frequency setting is
	 * read only when the alarm is first created.
	 */
	public static void setAlarm(Context context) {
		Log.d(TAG, "setAlarm - Begin");

		// Determine if there is already a repeating alarm scheduled
		Intent intent = new Intent(context, MyAlarmReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent. The intent and request
		// code 0 must match the PendingIntent built below, or an existing alarm goes undetected.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		boolean alarmIsActive = (pendingIntent != null);

		// Schedule repeating alarm
		if (alarmIsActive) {
			Log.d(TAG, "Alarm is already active");
		} else {
			// Retrieve frequency
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String frequency = sharedPrefs.getString(SettingsActivity.updateFrequencyKey, SettingsActivity.frequency5Min);

			// The stored value is milliseconds held as a string. A non-numeric value throws
			// NumberFormatException.
			int freq = Integer.parseInt(frequency);

			Log.d(TAG, "Frequencey in millis=" + Integer.toString(freq));

			// Schedule next update
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Create the callback to call when Alarm goes off
			Intent i = new Intent(context, MyAlarmReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

			// Create repeating alarm
			long initialDelay = 5 * 1000; // 5 seconds
			// RTC_WAKEUP takes wall-clock time, so the first run fires five seconds from now.
			long triggerAtMillis = System.currentTimeMillis() + initialDelay;
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, freq, pi);
		}

		Log.d(TAG, "setAlarm - End");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive - Begin");

		boolean updateContent = false;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to WiFi-only when the setting was never saved.
		boolean updateOnlyInWiFi = sharedPrefs.getBoolean(SettingsActivity.updateOverWiFiOnlyKey, true);

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// WiFi always allows a refresh. Other networks allow it only when WiFi-only is off.
		if (mWifi.isConnected()) {
			updateContent = true;
			Log.d(TAG, "Connected to WiFi");
		} else {
			Log.d(TAG, "Not connected to wifi");
			if (!updateOnlyInWiFi) {
				// User does NOT want to update only over wifi, so we can still update now
				Log.d(TAG, "But...User still wants to update");
				updateContent = true;
			}
		}

		if (updateContent) {
			SettingsActivity.migrateRetentionPeriod(context);

			TopicFeedLoader tfl = new TopicFeedLoader(context, true, true, true, false);
			tfl.startRefresh();
		}

		Log.d(TAG, "onReceive - End");
	}

	private static final String TAG = "MyAlarmReceiver";

}

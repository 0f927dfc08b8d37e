/*
 * Starts a topic feed refresh when a Wi-Fi network-state broadcast reports a connection with a
 * non-null BSSID, at most once per two-minute window. Supplicant disconnects are only logged. Each
 * qualifying connection's time is stored in shared preferences and compared with the previous one
 * to decide whether to refresh.
 */
package com.mivoria.rant.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.rant.activities.SettingsActivity;
import com.mivoria.rant.rssfeed.TopicFeedLoader;

public class WifiReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "OnReceive");

		String action = intent.getAction();

		if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
		{
			boolean supplicantConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			if (supplicantConnected == false)
			{
				Log.d(TAG, "Disconnected");
			}
		}
		else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			boolean connected = networkInfo.isConnected();
			if (connected)
			{
				try
				{
					WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
					// Only do something if we *actually* are connected.
					if (wifiInfo.getBSSID() != null)
					{
						Log.d(TAG, "Connected");

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						// Defaults to 0 when nothing is stored yet, so the first connection always
						// clears the threshold check below.
						long timeOfLastUpdate = prefs.getLong(SettingsActivity.lastUpdateFromWifiKey, 0);
						long currentUpdateTime = System.currentTimeMillis();

						// The new time is saved before the threshold check, so every qualifying
						// connection restarts the two-minute window, whether or not it refreshes.
						SharedPreferences.Editor ed = prefs.edit();
						ed.putLong(SettingsActivity.lastUpdateFromWifiKey, currentUpdateTime);
						ed.commit();

						// 120000 ms. For example, connections at 0 s and 90 s give a 90000 ms gap,
						// so the second is skipped and the window restarts at 90 s.
						long threshold = 1000 /*millsec*/* 60 /*sec*/ * 2;   // 2mins waiting
						if ((currentUpdateTime - timeOfLastUpdate) >= threshold)
						{
							Log.d(TAG, "Last time updated from Wifi greater than threshold");

							TopicFeedLoader tfl = new TopicFeedLoader(context, true, true, true, false);
							tfl.startRefresh();
						}
						else
						{
							Log.d(TAG, "Recently updated from wifi.");
						}
					}
				}
				catch (Exception ex)
				{
					// Any exception raised while reading the extras, saving the time or starting
					// the refresh is only logged, so the broadcast ends without a refresh.
					Log.d(TAG, "Exception=" + ex.getMessage());
				}
			}
		}
	}


	private static final String TAG = "WifiReceiver";
}

/*
 * On every broadcast it receives, it asks MyAlarmReceiver.setAlarm to schedule the repeating
 * background refresh, which leaves an existing alarm untouched.
 */
package com.mivoria.rant.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBootCompletedReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive - Begin");

		MyAlarmReceiver.setAlarm(context);
		
		Log.d(TAG, "onReceive - End");
	}


	private static final String TAG = "MyBootCompletedReceiver";

}

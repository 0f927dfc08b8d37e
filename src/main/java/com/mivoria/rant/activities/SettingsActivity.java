/*
 * Hosts the settings screen as a single preference fragment and holds the preference keys, stored
 * values and status strings that other classes read. Retention periods and update frequencies are
 * millisecond counts stored as strings. onCreate places Prefs1Fragment in the content area and
 * then runs migrateRetentionPeriod, which rewrites any retention value outside the five known ones
 * to the three-day default. The fragment loads its entries from preference_settings and wires the
 * legal and info entries to their click listeners.
 */
package com.mivoria.rant.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;

import com.mivoria.rant.R;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

	// Preference keys used in settings
	public static String topicRetentionPeriodKey = "prefTopicRetentionPeriod";
	/**
	 * 86400000 is 24 × 60 × 60 × 1000 ms, one day. Each later constant adds one more day, so two
	 * days is 172800000 and five days is 432000000.
	 */
	public static String retention1Day = "86400000";
	public static String retention2Days = "172800000";
	public static String retention3Days = "259200000";
	public static String retention4Days = "345600000";
	public static String retention5Days = "432000000";
	/**
	 * Holds the same string as the three-day value, 259200000, so the migration check accepts the
	 * default.
	 */
	public static String defaultRetentionPeriod = retention3Days;

	public static String alertOnNewPostKey = "prefAlertOnNewPost";
	public static String alertKeywordsKey = "prefAlertOnNewPostKeyWords";
	public static String disableSoundKey = "prefDisableSoundOnNotification";
	public static String disableVibrateKey = "prefDisableVibrateOnNotification";

	public static String updateOverWiFiOnlyKey = "prefUpdateOverWiFiOnly";
	public static String updateFrequencyKey = "prefUpdateFrequency";
	/**
	 * Frequencies follow the same pattern: 300000 is 5 × 60 × 1000 ms, and 3000000 is 50 minutes.
	 */
	public static String frequency5Min = "300000";
	public static String frequency15Min = "900000";
	public static String frequency30Min = "1800000";
	public static String frequency50Min = "3000000";

	public static String infoKey = "prefInfo";

	public static String lastUpdateFromWifiKey = "prefLastUpdateFromWifiReceiver";
	public static String channelLastBuildKey = "prefChannelLastBuild";
	public static String lastUpdateAttemptKey = "prefLastUpdateAttempt";
	public static String lastUpdateAttemptStatusKey = "prefLastUpdateAttemptStatus";
	/**
	 * TopicsActivity reads this value as a string and parses it as a long. A missing key is
	 * treated as "0", which sends it down its first-load path.
	 */
	public static String lastCheckedForUpdatesKey = "prefLastCheckedForUpdates";
	public static String newTopicCountKey = "prefUpdateNewTopicCount";
	public static String newPostingCountKey = "prefUpdateNewPostingCount";
	public static String itemsExceedRetentionKey = "prefItemsExceedRetentionPeriod";

	public static String showDisclaimerKey = "prefShowDisclaimerMsg";
	public static String hotTopicInstructionKey = "prefHotTopicInstructionMsg";

	/**
	 * Status strings stored as the outcome of an update attempt.
	 */
	public static String statusFailed = "Failed";
	public static String statusFailedNetwork = "Failed - Network";
	public static String statusFailedFeed = "Failed - RSS Feed";
	public static String statusSuccess = "Success";

	public static String topicSortOrderKey = "prefTopicSortOrder";
	public static String postingSortOrderKey = "prefPostingSortOrder";

	/**
	 * Sort choices are compared as the strings "1" to "3", not as numbers.
	 */
	public static String sortOption1 = "1";
	public static String sortOption2 = "2";
	public static String sortOption3 = "3";

	@Override
	public void onBuildHeaders(List<Header> target) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new Prefs1Fragment())
				.commit();
		if (hasHeaders()) {
			Button button = new Button(this);
			button.setText("Some action");
			setListFooter(button);
		}
		// The check runs every time the settings screen is created, not just once.
		migrateRetentionPeriod(SettingsActivity.this);
	}

	/**
	 * Static and synchronized, so concurrent callers take turns on the class lock and the
	 * read-then-write runs whole.
	 */
	public static synchronized void migrateRetentionPeriod(Context context) {
		// Reset the retention period to the default if it is not one of the
		// known values
		// Get current setting for Retention Period
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String retentionPeriod = preferences.getString(
				SettingsActivity.topicRetentionPeriodKey,
				defaultRetentionPeriod);

		// Example: a stored "604800000" matches none of the five values and is rewritten to
		// "259200000". A missing key returns the default, which matches, so nothing is written.
		if (retentionPeriod.equals(retention1Day)
				|| retentionPeriod.equals(retention2Days)
				|| retentionPeriod.equals(retention3Days)
				|| retentionPeriod.equals(retention4Days)
				|| retentionPeriod.equals(retention5Days)) {

			Log.d("SettingsActivity",
					"Preference, 'PREF_TOPIC_RETENTION_PERIOD', already updated");

		} else {

			Log.d("SettingsActivity",
					"Preference, 'PREF_TOPIC_RETENTION_PERIOD', needs to be updated");
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString(SettingsActivity.topicRetentionPeriodKey,
					defaultRetentionPeriod);
			editor.commit();
		}
	}

	public static class Prefs1Fragment extends PreferenceFragment {

		/**
		 * Set in onAttach and null before that. LegalPreferenceClickListener reads it to build its
		 * dialog.
		 */
		Context context;

		public Prefs1Fragment() {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.context = activity;

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preference_settings);

			// Both keys must exist in preference_settings, because the result of findPreference is
			// dereferenced directly.
			this.findPreference("prefLegal").setOnPreferenceClickListener(new LegalPreferenceClickListener(this));

			this.findPreference("prefInfo").setOnPreferenceClickListener(new InfoButtonListener(this));
		}
	}
}

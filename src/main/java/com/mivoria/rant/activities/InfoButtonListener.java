/*
 * Builds and shows an info dialog when the settings info preference is clicked. It reads the last
 * update attempt, the time updates were last checked, the status and the counters from the default
 * shared preferences, then adds live totals from the database and its file size. Each part is
 * added to a single message string in a fixed order, and that string fills an OkDialog.
 */
package com.mivoria.rant.activities;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.rant.dialog.OkDialog;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.rssfeed.DisplayHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

class InfoButtonListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity.Prefs1Fragment prefsFragment;

    InfoButtonListener (SettingsActivity.Prefs1Fragment prefsFragment) {
        this.prefsFragment = prefsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        Log.d("SettingsActivity", "Info button pressed");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(prefsFragment.context);

        String message = "";
        String lastUpdateAttempt       = prefs.getString(SettingsActivity.lastUpdateAttemptKey      , "");
        String lastUpdateAttemptStatus = prefs.getString(SettingsActivity.lastUpdateAttemptStatusKey, "");
        String lastCheckedForUpdates   = prefs.getString(SettingsActivity.lastCheckedForUpdatesKey  , "");

        int newTopicCount      = prefs.getInt(SettingsActivity.newTopicCountKey,         0);
        int newPostCount       = prefs.getInt(SettingsActivity.newPostingCountKey,       0);
        int itemsExceedRetain  = prefs.getInt(SettingsActivity.itemsExceedRetentionKey,  0);

        // An empty stored string means no attempt was recorded; otherwise the string is parsed as
        // epoch milliseconds and formatted in the device's default time zone.
        if(lastUpdateAttempt.length() == 0) {
            message += "Last Attempt: Never";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(lastUpdateAttempt));
            java.util.Date utilDate = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            message += ("Last Attempt: " + sdf.format(utilDate));
        }

        if(lastCheckedForUpdates.length() == 0) {
            message += "\nLast Updated: Never";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(lastCheckedForUpdates));
            java.util.Date utilDate = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            message += ("\nLast Updated: " + sdf.format(utilDate));
        }

        // The status text is shown as stored, with "N/A" only when nothing was saved.
        if(lastUpdateAttemptStatus.length() == 0) {
            message += ("\n  Status: N/A");
        } else {
            message += ("\n  Status: " + lastUpdateAttemptStatus);
        }

        message += ("\n  Topics Added: "  + Integer.toString(newTopicCount));
        message += ("\n  Posts Added: "   + Integer.toString(newPostCount));
        message += ("\n  Deleted: "       + Integer.toString(itemsExceedRetain));

        //Add database data, too
        DatabaseAdapter dba = new DatabaseAdapter(prefsFragment.context);
        // countTopics returns -1 when its query gives no row, so the total can show -1.
        dba.open();
        int topicCount = dba.countTopics();
        dba.close();

        // The post total sums countPostings over every topic link, so two topics holding 3 and 5
        // postings give 8. Postings whose TOPIC_ID matches no topic are not counted.
        dba.open();
        int postCount = 0;
        ArrayList<FeedItem> topics = dba.getTopics(null);
        for(int i = 0; i < topics.size(); i++) {
            Log.d("SettingsActivity", "Topic:" + topics.get(i).getLink());
            postCount += dba.countPostings(topics.get(i).getLink());
        }
        dba.close();

        message += ("\n\nTotal # Topics: " + Integer.toString(topicCount));
        message += ("\nTotal # Posts:  " + Integer.toString(postCount));

        String dbSize = "N/A";
        try {
            // "rantdb" is the file name that DatabaseHelper gives SQLite. If any exception is
            // thrown, the size stays "N/A".
            long lDbSize = prefsFragment.context.getDatabasePath("rantdb").length();
            dbSize = DisplayHelper.humanReadableByteCount(lDbSize, true);
        } catch (Exception e) {
        }
        message += ("\n\nDatabase Size: " + dbSize);

        OkDialog info = new OkDialog(prefsFragment.context, "Info", message, false, false);
        info.show();

        // Returning true marks the click as handled.
        return true;
    }
}

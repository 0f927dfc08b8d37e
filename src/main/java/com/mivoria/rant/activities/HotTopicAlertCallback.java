/*
 * Saves the choice made in the hot-topic tip dialog under the hot-topic instruction key, which the
 * postings screen reads with a default of true before showing that tip.
 */
package com.mivoria.rant.activities;

import android.content.SharedPreferences;

import com.mivoria.rant.dialog.DontShowListener;

class HotTopicAlertCallback implements DontShowListener {

    final PostingsActivity activity;
    final SharedPreferences preferences;

    HotTopicAlertCallback(PostingsActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;

    }

    @Override
    public void onDontShowAgainChanged(boolean dontShowAgain) {
        // The value is inverted, so ticking "don't show again" stores false and the tip stays
        // hidden on later favorite toggles.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(
                SettingsActivity.hotTopicInstructionKey,
                !dontShowAgain);
        // commit writes synchronously, so the next read already sees the new value.
        editor.commit();

    }
}

/*
 * Saves the disclaimer preference as the inverse of the "don't show again" checkbox, so a checked
 * box stores false.
 */
package com.mivoria.rant.activities;

import android.content.SharedPreferences;

import com.mivoria.rant.dialog.DontShowListener;

class RefreshPrefSaver implements DontShowListener {
    final TopicsActivity activity;
    final SharedPreferences prefs;

    RefreshPrefSaver(TopicsActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onDontShowAgainChanged(boolean value) {
        //Set the preference to the inverse of the value of the checkbox
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(SettingsActivity.showDisclaimerKey, !value);
        // commit() writes synchronously and completes before the callback returns.
        e.commit();
    }
}

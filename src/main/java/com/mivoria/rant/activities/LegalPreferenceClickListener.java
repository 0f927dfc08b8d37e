/*
 * Opens the bundled disclaimer text in an OK dialog when the settings fragment's legal entry is
 * tapped, using the context that fragment stored when it was attached.
 */
package com.mivoria.rant.activities;

import android.preference.Preference;

import com.mivoria.rant.R;
import com.mivoria.rant.dialog.OkDialog;
import com.mivoria.rant.rssfeed.DisplayHelper;

class LegalPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity.Prefs1Fragment fragment;

    LegalPreferenceClickListener(SettingsActivity.Prefs1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        OkDialog dialog = new OkDialog(this.fragment.context, "Legal/Disclaimer",
                DisplayHelper.readRawResource(this.fragment.context, R.raw.disclaimer), false, true);
        dialog.show();
        // Returning true reports the click as handled, so the preference does no default
        // processing of its own.
        return true;
    }
}

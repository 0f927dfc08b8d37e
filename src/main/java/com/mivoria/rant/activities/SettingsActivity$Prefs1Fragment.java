package com.mivoria.rant.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mivoria.rant.R;

/**
 * Loads the settings from XML. It keeps the attaching activity as the context for dialogs opened
 * by its click listeners.
 */
public class SettingsActivity$Prefs1Fragment extends PreferenceFragment {

    Context context;

    public SettingsActivity$Prefs1Fragment() {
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

        // Both keys must exist in the settings XML, because findPreference returns null for an
        // unknown key.
        this.findPreference("prefLegal").setOnPreferenceClickListener(new LegalPreferenceClickListener(this));

        this.findPreference("prefInfo").setOnPreferenceClickListener(new InfoButtonListener(this));
    }
}

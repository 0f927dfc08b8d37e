/*
 * Checks the settings screen: the defaults it writes to the preferences, the values each list
 * setting offers, the reset of an unknown retention period, and the Legal and Info entries. open()
 * builds the activity and takes the preference fragment placed in android.R.id.content. click()
 * finds the row that holds a preference in the fragment's list, taps it the way a user would, and
 * returns the latest dialog for the test to inspect.
 */
package com.mivoria.rant.activities;

import static com.mivoria.rant.Feeds.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivoria.rant.Feeds;
import com.mivoria.rant.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final Feeds feeds = new Feeds();

    private static PreferenceFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a setting's row in the fragment's list, as a user does. */
    private static AlertDialog click(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched to the preference object by identity; the loop keeps going after a
            // match.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // When no row matched, this returns whichever dialog was shown last, or null if there was
        // none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String[] values(PreferenceFragment fragment, String key) {
        CharSequence[] values = ((ListPreference) fragment.findPreference(key)).getEntryValues();
        // Copies the CharSequence array into a String array so it compares equal to lists of the
        // String constants.
        return Arrays.copyOf(values, values.length, String[].class);
    }

    @Test
    public void everySettingHasItsKeyDefaultAndValues() {
        PreferenceFragment fragment = open();
        // Every read below passes a fallback that would fail its assertion, so each default must
        // really have been stored when the screen opened.
        assertEquals(SettingsActivity.defaultRetentionPeriod, prefs().getString(SettingsActivity.topicRetentionPeriodKey, ""));
        assertEquals(Arrays.asList(SettingsActivity.retention1Day, SettingsActivity.retention2Days,
                SettingsActivity.retention3Days, SettingsActivity.retention4Days, SettingsActivity.retention5Days),
                Arrays.asList(values(fragment, SettingsActivity.topicRetentionPeriodKey)));
        assertTrue(prefs().getBoolean(SettingsActivity.alertOnNewPostKey, false));
        assertEquals("", prefs().getString(SettingsActivity.alertKeywordsKey, null));
        assertFalse(prefs().getBoolean(SettingsActivity.disableSoundKey, true));
        assertFalse(prefs().getBoolean(SettingsActivity.disableVibrateKey, true));
        assertTrue(prefs().getBoolean(SettingsActivity.updateOverWiFiOnlyKey, false));
        assertEquals(SettingsActivity.frequency5Min, prefs().getString(SettingsActivity.updateFrequencyKey, ""));
        assertEquals(Arrays.asList(SettingsActivity.frequency5Min, SettingsActivity.frequency15Min,
                SettingsActivity.frequency30Min, SettingsActivity.frequency50Min),
                Arrays.asList(values(fragment, SettingsActivity.updateFrequencyKey)));
        // Sort defaults are 1 for topics and 2 for postings, out of three and two choices.
        assertEquals("1", prefs().getString(SettingsActivity.topicSortOrderKey, ""));
        assertEquals("[1, 2, 3]", Arrays.toString(values(fragment, SettingsActivity.topicSortOrderKey)));
        assertEquals("2", prefs().getString(SettingsActivity.postingSortOrderKey, ""));
        assertEquals("[1, 2]", Arrays.toString(values(fragment, SettingsActivity.postingSortOrderKey)));
    }

    @Test
    public void unknownRetentionPeriodIsResetAndKnownOnesKept() {
        // A value that is not in the offered list is replaced with the default when the screen
        // opens.
        prefs().edit().putString(SettingsActivity.topicRetentionPeriodKey, "12345").commit();
        open();
        assertEquals(SettingsActivity.defaultRetentionPeriod, prefs().getString(SettingsActivity.topicRetentionPeriodKey, ""));

        prefs().edit().putString(SettingsActivity.topicRetentionPeriodKey, SettingsActivity.retention5Days).commit();
        // migrateRetentionPeriod can also be called directly with a context; a value that is in
        // the list passes through unchanged.
        SettingsActivity.migrateRetentionPeriod(RuntimeEnvironment.getApplication());
        assertEquals(SettingsActivity.retention5Days, prefs().getString(SettingsActivity.topicRetentionPeriodKey, ""));
    }

    @Test
    public void legalEntryShowsTheDisclaimer() {
        AlertDialog dialog = click(open(), "prefLegal");
        assertTrue(dialog.isShowing());
        assertEquals("Legal/Disclaimer", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tvOkDialogMessage)).getText().toString().contains("Disclaimer"));
    }

    @Test
    public void infoEntrySummarisesTheLastUpdateAndTheDatabase() throws Exception {
        // A topics launch runs the first update, so the Info text has counts to report: three
        // topics and six postings from the stub feeds.
        TopicsActivityTest.launch();

        AlertDialog dialog = click(open(), "prefInfo");
        String message = ((TextView) dialog.findViewById(R.id.tvOkDialogMessage)).getText().toString();
        // (?s) lets .* cross line breaks; the times depend on the clock, so only their shape is
        // matched.
        assertTrue(message, message.matches("(?s)Last Attempt: \\d\\d/\\d\\d/20\\d\\d .*\nLast Updated: \\d\\d/.*"));
        assertTrue(message, message.contains("Status: Success\n  Topics Added: 3\n  Posts Added: 6\n  Deleted: 0"));
        assertTrue(message, message.contains("Total # Topics: 3\nTotal # Posts:  6"));
        // The size must end the message as a decimal number followed by kB.
        assertTrue(message, message.matches("(?s).*Database Size: [\\d.]+ kB"));
    }
}

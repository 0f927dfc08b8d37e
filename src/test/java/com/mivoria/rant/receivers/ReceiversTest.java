/*
 * Sends the app's broadcasts through Robolectric and checks what follows. Each test looks at
 * whether an alarm, boot or Wi-Fi intent starts a refresh, what alarm boot schedules, which
 * notifications a refresh posts and which topics it keeps. A refresh is detected by a new wake
 * lock: send waits until that lock is released before the test reads the database, notifications
 * or preferences. Preferences written before each broadcast steer the outcome. The Feeds rule
 * serves the feeds, and a first refresh over them stores three topics.
 */
package com.mivoria.rant.receivers;

import static com.mivoria.rant.Feeds.TOPIC;
import static com.mivoria.rant.Feeds.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.mivoria.rant.Feeds;
import com.mivoria.rant.activities.PostingsActivity;
import com.mivoria.rant.activities.SettingsActivity;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.database.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serves the forum and lead feeds that every refresh in these tests reads.
     */
    @Rule
    public final Feeds feeds = new Feeds();

    /**
     * Sets both the detailed state and the plain state from the flag, so the info reads the same
     * whichever state is asked for.
     */
    private static NetworkInfo wifi(boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Sends the broadcast; returns the wake lock of the refresh it started, once released, or null. */
    private PowerManager.WakeLock send(Intent intent) throws Exception {
        // Taken before the broadcast. A refresh shows itself by taking a new wake lock, so this is
        // the baseline to compare against.
        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        app.sendBroadcast(intent);
        // Awaits a condition that already holds, giving the broadcast a turn before the latest
        // lock is read.
        Feeds.await(() -> true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The same lock object as before means the broadcast started no refresh.
        if (lock == before) {
            return null;
        }
        // The refresh is finished only once its lock is released, so results read after this are
        // complete.
        Feeds.await(() -> !lock.isHeld());
        return lock;
    }

    private PowerManager.WakeLock alarm() throws Exception {
        // Sets the last check to 31000 ms before now, so each alarm call starts from the same gap
        // since the previous check.
        prefs().edit().putString(SettingsActivity.lastCheckedForUpdatesKey,
                Long.toString(System.currentTimeMillis() - 31000)).commit();
        return send(new Intent(app, MyAlarmReceiver.class));
    }

    private List<Notification> notifications() {
        // Lists every notification that Robolectric's notification manager has recorded.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void assertOpens(Notification notification, String topic) {
        // Reads back the intent wrapped inside the notification's PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PostingsActivity.class.getName(), intent.getComponent().getClassName());
        // The topic's URL travels as the intent's action.
        assertEquals(topic, intent.getAction());
    }

    private int topics() {
        // Uses its own adapter and closes it after counting, so it holds no database between
        // broadcasts.
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        int count = db.countTopics();
        db.close();
        return count;
    }

    @Test
    public void alarmRefreshesOnWifiOnlyUnlessAllowedOffIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(false));
        // With Wi-Fi down and default settings, the alarm starts no refresh and stores nothing.
        assertNull(alarm());
        assertEquals(0, topics());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(true));
        assertNotNull(alarm());
        // Once Wi-Fi is connected, the alarm refreshes and the fixture feeds yield three topics.
        assertEquals(3, topics());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(false));
        // Turning off the Wi-Fi-only setting lets the alarm refresh on a disconnected network.
        prefs().edit().putBoolean(SettingsActivity.updateOverWiFiOnlyKey, false).commit();
        assertNotNull(alarm());
    }

    @Test
    public void bootSchedulesTheAlarmAtTheSetFrequency() throws Exception {
        prefs().edit().putString(SettingsActivity.updateFrequencyKey, SettingsActivity.frequency15Min).commit();
        // The boot broadcast's lock result is ignored; only the alarm it schedules is checked.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The 15-minute setting becomes 15 × 60 × 1000 = 900000 ms between repeats.
        assertEquals(900000, alarms.get(0).getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
    }

    @Test
    public void wifiConnectionRefreshesAtMostEveryTwoMinutes() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Gives the Wi-Fi info an access point address to carry in the broadcast.
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(true))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        assertNotNull(send(connected));
        assertEquals(3, topics());
        // The same broadcast sent right after starts no refresh.
        assertNull(send(connected));

        // Moving the last Wi-Fi update back 120000 ms, which is two minutes, lets the next
        // connection refresh again.
        prefs().edit().putLong(SettingsActivity.lastUpdateFromWifiKey, System.currentTimeMillis() - 120000).commit();
        assertNotNull(send(connected));
    }

    @Test
    public void newTopicNotificationOpensItsPostings() throws Exception {
        prefs().edit().putBoolean(SettingsActivity.updateOverWiFiOnlyKey, false).commit();
        alarm();
        Notification n = notifications().get(0);
        // The text is the title of topic 101, the new topic the default settings notify about.
        assertEquals("New Topic", shadowOf(n).getContentTitle().toString());
        assertEquals("Welcome to the board", shadowOf(n).getContentText().toString());
        assertOpens(n, TOPIC + "101");
        assertNotNull(n.sound);
        // With default settings the notification has a sound and includes vibration.
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
    }

    @Test
    public void keywordsPickTheMatchingNewTopic() throws Exception {
        prefs().edit().putBoolean(SettingsActivity.updateOverWiFiOnlyKey, false)
                .putString(SettingsActivity.alertKeywordsKey, "nothing").commit();
        alarm();
        // No new topic contains "nothing", so no notification is posted.
        assertEquals(0, notifications().size());

        feeds.addTopic104("Stadium tour");
        // Keywords are comma separated. "STADIUM" matches "Stadium tour" despite the case
        // difference, and the title shows the keyword as it was typed.
        prefs().edit().putString(SettingsActivity.alertKeywordsKey, "nothing,STADIUM").commit();
        alarm();
        Notification n = notifications().get(0);
        assertEquals("New Topic w/ Keyword: 'STADIUM", shadowOf(n).getContentTitle().toString());
        assertEquals("Stadium tour", shadowOf(n).getContentText().toString());
        assertOpens(n, TOPIC + "104");
    }

    @Test
    public void newPostingInAHotTopicNotifiesWithoutSoundOrVibrationWhenTurnedOff() throws Exception {
        prefs().edit().putBoolean(SettingsActivity.updateOverWiFiOnlyKey, false)
                .putBoolean(SettingsActivity.alertOnNewPostKey, false).commit();
        alarm();
        // With alertOnNewPostKey false, the first refresh posts no notification for its new
        // topics.
        assertEquals(0, notifications().size());
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        // Marking topic 102 hot makes its new postings eligible for a notification.
        db.setHot(TOPIC + "102", 1);
        db.close();
        feeds.addItem("lead/102", TOPIC + "102#p3", "Kick-off moved", "Wed, 16 Dec 2026 09:00:00 +0000");
        prefs().edit().putBoolean(SettingsActivity.disableSoundKey, true)
                .putBoolean(SettingsActivity.disableVibrateKey, true).commit();
        alarm();
        Notification n = notifications().get(0);
        assertEquals("New Post Added (Hot Topic)", shadowOf(n).getContentTitle().toString());
        assertEquals("Kick-off moved", shadowOf(n).getContentText().toString());
        assertOpens(n, TOPIC + "102");
        assertNull(n.sound);
        // Disabling sound and vibration leaves the lights as the only default.
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
    }

    @Test
    public void refreshDeletesOldTopicsWithTheirPostingsButKeepsHotOnes() throws Exception {
        prefs().edit().putBoolean(SettingsActivity.updateOverWiFiOnlyKey, false).commit();
        alarm();
        String old = "Tue, 01 Dec 2026 10:00:00 +0000";
        // Gives leads 102 and 103 an old build date in both the feeds and the database, with
        // TIMEADDED 0. Topic 101 is left alone, so only 102 and 103 look aged and unchanged.
        feeds.edit("lead/102", "<lastBuildDate>[^<]*", "<lastBuildDate>" + old);
        feeds.edit("lead/103", "<lastBuildDate>[^<]*", "<lastBuildDate>" + old);
        DatabaseHelper helper = new DatabaseHelper(app);
        helper.getWritableDatabase().execSQL("UPDATE TOPICS SET TIMEADDED = 0, LASTBUILDDATE = ? WHERE URL <> ?",
                new Object[] {old, TOPIC + "101"});
        helper.close();
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        // Topic 103 is hot, so the refresh keeps it even though it is old.
        db.setHot(TOPIC + "103", 1);
        db.close();

        alarm();
        db.open();
        // Topic 102 was removed together with its postings, while 103 still has its single
        // posting.
        assertEquals(2, db.countTopics());
        assertTrue(db.getTopics(TOPIC + "102").isEmpty());
        assertEquals(0, db.countPostings(TOPIC + "102"));
        assertEquals(1, db.countPostings(TOPIC + "103"));
        db.close();
        // The refresh stores 3 under the retention preference.
        assertEquals(3, prefs().getInt(SettingsActivity.itemsExceedRetentionKey, 0));
    }
}

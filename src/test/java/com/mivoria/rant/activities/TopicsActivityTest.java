/*
 * Exercises the topics screen against the local server from the Feeds rule: the first load, the
 * disclaimer, pull-to-refresh with its 30 second limit, an offline launch, sort order, the menu,
 * row taps, pull gated by scrolling, and feed failures. launch() is shared with the other activity
 * tests: it builds TopicsActivity and waits until the count is shown and the spinner is off, so
 * whatever the update stored is visible. The stub feeds hold topics 101 to 103 with six postings
 * in all. Tests change the feeds through the rule before a launch or between pulls.
 */
package com.mivoria.rant.activities;

import static com.mivoria.rant.Feeds.TOPIC;
import static com.mivoria.rant.Feeds.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mivoria.rant.Feeds;
import com.mivoria.rant.R;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.feed.FeedUrls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicsActivityTest {
    @Rule
    public final Feeds feeds = new Feeds();

    static TopicsActivity launch() throws Exception {
        TopicsActivity activity = Robolectric.buildActivity(TopicsActivity.class).setup().get();
        TextView count = (TextView) activity.findViewById(R.id.topic_count);
        // Waits until the count text is non-empty and the spinner is off, failing after the 20
        // seconds allowed by Feeds.await.
        Feeds.await(() -> count.length() > 0 && !activity.swipeRefresh.isRefreshing());
        return activity;
    }

    static List<String> links(TopicsActivity activity) {
        List<String> links = new ArrayList<>();
        for (FeedItem topic : activity.topics) {
            // Strips the shared prefix so that each topic reads as its bare number, for example
            // 101.
            links.add(topic.getLink().replace(TOPIC, ""));
        }
        return links;
    }

    private static String count(TopicsActivity activity) {
        return ((TextView) activity.findViewById(R.id.topic_count)).getText().toString();
    }

    @Test
    public void firstLaunchLoadsTheForumAndSchedulesTheAlarm() throws Exception {
        TopicsActivity activity = launch();

        // The toast shows because nothing was stored before this launch.
        assertTrue(ShadowToast.showedToast("Loading data for the first time..."));
        assertEquals("THEE RANT", activity.getActionBar().getTitle());
        assertEquals("3 Topic(s)", count(activity));
        // The default order lists the newest topic first: 103, then 102, then 101.
        assertEquals("[103, 102, 101]", links(activity).toString());
        View row = activity.getAdapter().getView(2, null, activity.listView);
        assertEquals("Welcome to the board", ((TextView) row.findViewById(R.id.topic_list_title)).getText().toString());
        assertEquals("Read the rules before posting.", ((TextView) row.findViewById(R.id.topic_list_description)).getText().toString());
        assertEquals("admin", ((TextView) row.findViewById(R.id.topic_author)).getText().toString());
        TextView postings = (TextView) row.findViewById(R.id.topic_posting_count);
        // A plus sign and bold text mark postings not yet viewed; after a topic is viewed,
        // PostingsActivityTest expects the count without the plus.
        assertEquals("+3", postings.getText().toString());
        assertEquals(Typeface.BOLD, postings.getTypeface().getStyle());
        ImageView star = (ImageView) row.findViewById(R.id.topic_posting_hot_topic);
        assertEquals(R.mipmap.ic_star_border_black, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) row.findViewById(R.id.topic_posting_last_updated)).getText().toString().endsWith("ago"));
        RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.adLayoutTopics);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The update stores its status and the counts of new topics and postings in the
        // preferences, where the Info entry reads them.
        assertEquals(SettingsActivity.statusSuccess, prefs().getString(SettingsActivity.lastUpdateAttemptStatusKey, ""));
        assertEquals(3, prefs().getInt(SettingsActivity.newTopicCountKey, 0));
        assertEquals(6, prefs().getInt(SettingsActivity.newPostingCountKey, 0));

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is scheduled, repeating every 300000 ms, which is the five minute
        // default frequency.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(300000, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
    }

    @Test
    public void disclaimerShowsUntilTheBoxIsTicked() throws Exception {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Legal/Disclaimer", shadowOf(dialog).getTitle().toString());
        CheckBox box = (CheckBox) dialog.findViewById(R.id.chkOkDialogDontShowAgain);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Ticking the box and then pressing OK stores the choice, so the next launch creates no
        // new dialog, which assertSame confirms.
        box.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs().getBoolean(SettingsActivity.showDisclaimerKey, true));

        launch();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pullStoresNewTopicsAtMostEvery30Seconds() throws Exception {
        TopicsActivity activity = launch();
        feeds.addTopic104("Transfer news");

        // Right after the first load, this pull stores nothing because the last check is less than
        // 30 seconds old.
        Feeds.pull(activity.swipeRefresh);
        assertEquals("3 Topic(s)", count(activity));

        // Backdating the last check by 31 seconds lets the next pull fetch, which adds topic 104
        // at the top and counts one new topic.
        prefs().edit().putString(SettingsActivity.lastCheckedForUpdatesKey,
                Long.toString(System.currentTimeMillis() - 31000)).commit();
        Feeds.pull(activity.swipeRefresh);
        assertEquals("4 Topic(s)", count(activity));
        assertEquals("[104, 103, 102, 101]", links(activity).toString());
        assertEquals(1, prefs().getInt(SettingsActivity.newTopicCountKey, 0));
    }

    @Test
    public void laterLaunchListsStoredTopicsWithoutNetwork() throws Exception {
        // The stored topic has only a link and a title.
        FeedItem topic = new FeedItem();
        topic.setLink(TOPIC + "7");
        topic.setTitle("Stored topic");
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertTopic(topic);
        db.close();
        // Any stored last-checked value marks the launch as not the first, so no update is
        // attempted, and the last attempt stays empty.
        prefs().edit().putString(SettingsActivity.lastCheckedForUpdatesKey, "1").commit();

        TopicsActivity activity = launch();
        assertEquals("1 Topic(s)", count(activity));
        assertEquals("", prefs().getString(SettingsActivity.lastUpdateAttemptKey, ""));
    }

    @Test
    public void topicSortOrderFollowsTheSetting() throws Exception {
        // Swaps the posting feeds, giving 102 the postings of 101 and 101 those of 103, so orders
        // by other keys differ from the link order.
        feeds.write("lead/102", feeds.read("lead/101").replace("topic/101", "topic/102"));
        feeds.write("lead/101", feeds.read("lead/103").replace("topic/103", "topic/101"));
        prefs().edit().putString(SettingsActivity.topicSortOrderKey, "3").commit();
        TopicsActivity activity = launch();
        assertEquals("[102, 101, 103]", links(activity).toString());

        prefs().edit().putString(SettingsActivity.topicSortOrderKey, "2").commit();
        // This pull comes within 30 seconds of the launch, so the new order comes from re-sorting
        // the list rather than from a fetch.
        Feeds.pull(activity.swipeRefresh);
        assertEquals("[101, 102, 103]", links(activity).toString());
    }

    @Test
    public void menuOpensSettingsAboutAndTheForum() throws Exception {
        TopicsActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.main_action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.main_action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        assertTrue(about.isShowing());

        shadowOf(activity).clickMenuItem(R.id.main_go_to_forum);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://theerant.yuku.com/forums/58", web.getDataString());
    }

    @Test
    public void tappingATopicOpensItsPostings() throws Exception {
        TopicsActivity activity = launch();
        // Position 1 holds topic 102 in the default newest-first order, so its link is sent as the
        // intent action.
        activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TOPIC + "102", intent.getAction());
    }

    @Test
    public void pullIsEnabledOnlyAtTheTop() throws Exception {
        TopicsActivity activity = launch();
        activity.listView.scrollListBy(50);
        assertFalse(activity.swipeRefresh.isEnabled());
        activity.listView.scrollListBy(-50);
        assertTrue(activity.swipeRefresh.isEnabled());
    }

    @Test
    public void unreachableForumRecordsFailureAndToasts() throws Exception {
        // The server has no such file, so the forum fetch fails.
        FeedUrls.forumFeedUrl = feeds.server.url() + "/missing.xml";
        TopicsActivity activity = launch();
        assertEquals("0 Topic(s)", count(activity));
        assertEquals(SettingsActivity.statusFailed, prefs().getString(SettingsActivity.lastUpdateAttemptStatusKey, ""));
        assertTrue(ShadowToast.showedToast("Problem updating topics, check network connection"));
    }

    @Test
    public void unparsableLeadFeedDeletesItsTopic() throws Exception {
        // One posting feed that cannot be parsed marks the whole update as failed and removes its
        // topic from the list.
        feeds.write("lead/102", "not a feed");
        TopicsActivity activity = launch();
        assertFalse(links(activity).contains("102"));
        assertEquals(SettingsActivity.statusFailed, prefs().getString(SettingsActivity.lastUpdateAttemptStatusKey, ""));
        assertTrue(ShadowToast.showedToast("Problem updating posts, check network connection"));
    }
}

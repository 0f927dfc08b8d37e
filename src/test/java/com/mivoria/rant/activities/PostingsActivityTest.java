/*
 * Exercises the postings screen against the local feed server from the Feeds rule. Before each
 * test, load() runs a topics launch so that the stub topics and their postings are stored before
 * any topic is opened. open() builds the activity for a topic link passed as the intent action and
 * then waits for it to settle. stored() and topicRow() read back what the screen changed, from the
 * database and from a fresh topics launch. Within a test, state passes through the default
 * preferences, the database and the static FeedUrls fields.
 */
package com.mivoria.rant.activities;

import static com.mivoria.rant.Feeds.TOPIC;
import static com.mivoria.rant.Feeds.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivoria.rant.Feeds;
import com.mivoria.rant.R;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.feed.FeedItem;

import org.junit.Before;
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
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PostingsActivityTest {
    @Rule
    public final Feeds feeds = new Feeds();
    @Before
    public void load() throws Exception {
        // The postings screen reads topics that are already stored, so tests that stop the server
        // still find topics 101 to 103.
        TopicsActivityTest.launch();
    }

    /** The topics screen's row for topic 101, as a later launch shows it. */
    private static View topicRow() throws Exception {
        // A later launch rebuilds its rows from storage, so changes the postings screen made to
        // topic 101 show in this row.
        TopicsActivity topics = TopicsActivityTest.launch();
        return topics.getAdapter().getView(TopicsActivityTest.links(topics).indexOf("101"), null, topics.listView);
    }

    private static PostingsActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostingsActivity.class);
        // The topic link goes in the intent action; open("999") passes a link that was never
        // stored.
        intent.setAction(TOPIC + id);
        PostingsActivity activity = Robolectric.buildActivity(PostingsActivity.class, intent).setup().get();
        TextView count = (TextView) activity.findViewById(R.id.posting_count);
        // Waits until the count text is set and the spinner is off, with the 20 second limit of
        // Feeds.await.
        Feeds.await(() -> count.length() > 0 && !activity.swipeRefresh.isRefreshing());
        return activity;
    }

    private static List<String> authors(PostingsActivity activity) {
        List<String> authors = new ArrayList<>();
        for (FeedItem posting : activity.postings) {
            authors.add(posting.getAuthor());
        }
        return authors;
    }

    private static FeedItem stored(String id) {
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        // get(0) expects at least one stored topic for the link; the database is closed before the
        // item is returned.
        FeedItem topic = db.getTopics(TOPIC + id).get(0);
        db.close();
        return topic;
    }

    private static int star(MenuItem item) {
        // Menu icons are compared by the resource id their drawable was created from.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsStoredPostingsInTheSetOrderAndMarksTheTopicViewed() throws Exception {
        // With the server stopped, everything shown must come from what load() stored.
        feeds.server.stop();
        PostingsActivity activity = open("101");
        assertEquals("3 Posting(s)", ((TextView) activity.findViewById(R.id.posting_count)).getText().toString());
        assertEquals("[admin, ann, bob]", authors(activity).toString());
        assertEquals("Welcome to the board", activity.getActionBar().getTitle());
        TextView viewed = (TextView) topicRow().findViewById(R.id.topic_posting_count);
        assertEquals("3", viewed.getText().toString());
        // A viewed topic shows its plain count, without the plus sign a first launch shows, in
        // this text color.
        assertEquals(0xFF7F7F7F, viewed.getCurrentTextColor());
        View row = activity.getAdapter().getView(2, null, activity.listView);
        assertEquals("bob", ((TextView) row.findViewById(R.id.posting_author)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.posting_date)).getText().toString().endsWith("ago"));
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.posting_content)).getText();
        // The content is a Spanned, so the link in the posting survives as a URLSpan.
        assertEquals("http://board.example/faq", content.getSpans(0, content.length(), URLSpan.class)[0].getURL());

        // Setting 1 reverses the default order 2, so the second open lists bob first.
        prefs().edit().putString(SettingsActivity.postingSortOrderKey, "1").commit();
        // The order must also hold under the German default locale; the finally block restores the
        // US locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("[bob, ann, admin]", authors(open("101")).toString());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void pullStoresNewPostingsAndToastsWhenTheFeedIsDown() throws Exception {
        PostingsActivity activity = open("102");
        // The same date becomes the new item's pubDate and the feed's lastBuildDate, and stored()
        // must then report it for topic 102.
        String date = "Wed, 16 Dec 2026 09:00:00 +0000";
        feeds.addItem("lead/102", TOPIC + "102#p3", "Re: Weekend match thread", date);
        Feeds.pull(activity.swipeRefresh);
        assertEquals("3 Posting(s)", ((TextView) activity.findViewById(R.id.posting_count)).getText().toString());
        assertEquals(date, stored("102").getLastBuildDate());

        // A pull with the server down must end with a toast rather than a failure.
        feeds.server.stop();
        Feeds.pull(activity.swipeRefresh);
        assertTrue(ShadowToast.showedToast("Problem updating posts, check network connection"));
    }

    @Test
    public void starMarksAndUnmarksTheHotTopic() throws Exception {
        PostingsActivity activity = open("101");
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.post_action_favorite);
        assertEquals(R.mipmap.ic_star_border_black, star(item));

        // The first press marks the topic hot and shows a tip; ticking the tip's box sets its
        // preference to false.
        activity.onOptionsItemSelected(item);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Did you know...", shadowOf(tip).getTitle().toString());
        ((CheckBox) tip.findViewById(R.id.chkOkDialogDontShowAgain)).performClick();
        assertFalse(prefs().getBoolean(SettingsActivity.hotTopicInstructionKey, true));
        assertEquals(1, stored("101").getHot());
        assertEquals(R.mipmap.ic_star_black, star(item));
        ImageView row = (ImageView) topicRow().findViewById(R.id.topic_posting_hot_topic);
        assertEquals(R.mipmap.ic_star_black, shadowOf(row.getDrawable()).getCreatedFromResId());
        // Reopening the topic checks that the star is read back from the stored hot flag, not only
        // from the menu item.
        MenuItem reopened = shadowOf(open("101")).getOptionsMenu().findItem(R.id.post_action_favorite);
        assertEquals(R.mipmap.ic_star_black, star(reopened));

        // A second press on the same item unmarks the topic and shows an info message instead of
        // the tip.
        activity.onOptionsItemSelected(item);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You will no longer receive alerts for this topic.",
                ((TextView) info.findViewById(R.id.tvOkDialogMessage)).getText().toString());
        assertEquals(0, stored("101").getHot());
        assertEquals(R.mipmap.ic_star_border_black, star(item));
    }

    @Test
    public void shareOffersTheTopicOrToastsWhenItIsNotStored() throws Exception {
        PostingsActivity activity = open("101");
        shadowOf(activity).clickMenuItem(R.id.post_share);
        // Sharing goes through a chooser that wraps an ACTION_SEND whose subject is the stored
        // topic's title.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Welcome to the board", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(TOPIC + "101"));

        // Topic 999 was never loaded, so there is no stored topic to share.
        PostingsActivity unknown = open("999");
        shadowOf(unknown).clickMenuItem(R.id.post_share);
        assertTrue(ShadowToast.showedToast("Problem sharing Post"));
    }

    @Test
    public void goToForumOpensTheTopicAndUpReturnsToTopics() throws Exception {
        PostingsActivity activity = open("103");
        shadowOf(activity).clickMenuItem(R.id.post_action_go_to_forum);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(TOPIC + "103", web.getDataString());

        // The home id is the up button; the flag is tested with a mask so that other flags may
        // also be set.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicsActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pullIsEnabledOnlyAtTheTop() throws Exception {
        PostingsActivity activity = open("101");
        // Adds eight postings, with i running from 4 to 11 and hours from 12 to 19, so the list
        // grows long enough to scroll by 50 pixels.
        for (int i = 4; i < 12; i++) {
            feeds.addItem("lead/101", TOPIC + "101#p" + i, "Re: rules", "Tue, 15 Dec 2026 1" + (i - 2) + ":00:00 +0000");
        }
        Feeds.pull(activity.swipeRefresh);
        // Scrolling away from the top disables the pull, and scrolling back enables it again.
        activity.listView.scrollListBy(50);
        assertFalse(activity.swipeRefresh.isEnabled());
        activity.listView.scrollListBy(-50);
        assertTrue(activity.swipeRefresh.isEnabled());
    }
}

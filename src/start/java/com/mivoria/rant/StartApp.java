/*
 * Drives one end-to-end run and prints what the screen holds instead of asserting on it. The
 * static FeedUrls fields are the only link between the server and the app, so they are set before
 * the activity is built. setup() runs the activity through its start-up lifecycle, and the wait
 * loop below expects a load to follow from that. The server is stopped before anything is printed,
 * so every printed row comes from data the activity already holds in its adapter.
 */
package com.mivoria.rant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivoria.rant.activities.TopicsActivity;
import com.mivoria.rant.feed.FeedUrls;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The app's start (mvn -q -Pstart test): serves stubs/feeds on 127.0.0.1, points FeedUrls at it,
 * launches TopicsActivity in Robolectric, waits for the first load and prints the topics screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Serves files straight from stubs/feeds, resolved against the working directory; the
        // Feeds test rule copies them to a temporary directory first.
        FeedServer server = FeedServer.start(new File("stubs/feeds"));
        FeedUrls.forumFeedUrl = server.url() + "/forum.xml";
        FeedUrls.leadFeedPrefix = server.url() + "/lead/";

        TopicsActivity activity = Robolectric.buildActivity(TopicsActivity.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.topic_swipe_container);
        TextView count = (TextView) activity.findViewById(R.id.topic_count);
        // Polls every 100 ms: the sleep gives background work time to run, and idling the main
        // looper delivers its results to the views. The loop ends once the spinner is off and the
        // count text is non-empty, or after 30 seconds, and a timeout does not fail the run.
        long end = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((swipe.isRefreshing() || count.getText().length() == 0) && System.currentTimeMillis() < end);
        server.stop();

        System.out.println("== " + activity.getActionBar().getTitle() + " ==");
        // getLatestAlertDialog gives null when no dialog was created, so both checks are needed
        // before the title is printed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle());
        }
        System.out.println(count.getText());
        ListView list = (ListView) activity.findViewById(R.id.topic_listView);
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh through the adapter with no view to reuse, so every item is
        // printed even if the list never laid it out.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            ImageView star = (ImageView) row.findViewById(R.id.topic_posting_hot_topic);
            // The star is judged by the resource its drawable was created from: the filled icon id
            // means filled, and any other id means outlined.
            boolean filled = shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.ic_star_black;
            System.out.println("- " + text(row, R.id.topic_list_title)
                    + " | by " + text(row, R.id.topic_author)
                    + " | postings " + text(row, R.id.topic_posting_count)
                    + " | star " + (filled ? "filled" : "outlined")
                    + " | " + text(row, R.id.topic_posting_last_updated)
                    + "\n    " + text(row, R.id.topic_list_description));
        }
    }

    /**
     * Assumes that the id names a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

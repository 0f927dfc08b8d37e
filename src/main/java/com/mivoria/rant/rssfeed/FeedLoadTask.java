/*
 * Loads one source's postings in the background and gives them to the screen. loadPostings runs on
 * a worker thread. When refresh is set, it takes the source's first topic, fetches that topic's
 * feed with FeedParser, stores the postings whose link is not yet in the database and records the
 * new build date. Refresh or not, it then reads the source's postings back from the database.
 * deliverPostings runs on the main thread, sorts the list by the saved preference, and hands it to
 * the context if that is a ListingView.
 */
package com.mivoria.rant.rssfeed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.rant.activities.SettingsActivity;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.feed.FeedParser;
import com.mivoria.rant.feed.FeedUrls;
import com.mivoria.rant.feed.ParsedFeed;
import com.mivoria.rant.listing.ListingView;
import com.mivoria.rant.sort.DateAscComparator;
import com.mivoria.rant.sort.DateDescComparator;

import java.util.ArrayList;
import java.util.Collections;

public class FeedLoadTask extends AsyncTask<Void,Void, ArrayList<FeedItem>> {
    private boolean refresh;
    private String sourceId;
    private final String tag = "LoadPostingRSSFeed";
    Context context;

    public FeedLoadTask(Context context, String sourceId, boolean refresh) {
        this.context = context;
        this.refresh = refresh;
        this.sourceId = sourceId;
    }

    @Override
    protected void onPreExecute() {
    }
    // get latest postings from rss feed, put into db

    protected ArrayList<FeedItem> loadPostings(Void... params) {
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        // The database stays open for the whole load and is closed just before returning.
        databaseAdapter.open();

        if (refresh) {
            Log.d(tag, "Refreshing data, getting postings...");
            long startTime = System.currentTimeMillis();

            ArrayList<FeedItem> arrayList = databaseAdapter.getTopics(sourceId);
            if (arrayList.size() > 0) {
                // Only the first topic of the source is refreshed. A source with no topics skips
                // the fetch and goes straight to the database read.
                FeedItem topic = arrayList.get(0);

                FeedParser dom = new FeedParser();

                String lastBuildDate = topic.getLastBuildDate();
                String leadUrl = FeedUrls.buildLeadUrl(topic.getGuid());

                // The topic's stored build date lets the parser skip the items when the feed
                // hasn't changed.
                ParsedFeed feeder = dom.fetchFeed(leadUrl, lastBuildDate);

                // A fetch that failed after setting changed is still unreachable, so it goes to
                // the error toast branch.
                if (feeder.isChanged() && !dom.isUnreachable()) {
                    FeedItem item;
                    ArrayList<FeedItem> postingsList = new ArrayList<FeedItem>();

                    for (int i = 0; i < feeder.getItemCount(); i++) {
                        item = feeder.getItem(i);

                        // Postings are matched by link, so a posting already in the database is
                        // never stored twice.
                        final boolean postExists = databaseAdapter.postingExists(item.getLink());

                        // persist to db
                        arrayList = new ArrayList<FeedItem>();
                        // A new list for each item means each insert holds at most one posting.
                        if (!postExists) {
                            item.setTopicUrl(topic.getLink());
                            arrayList.add(item);
                        }

                        if (arrayList.size() > 0) {
                            boolean didAdd = databaseAdapter.insertPostings(arrayList);
                            Log.d(tag, "Posted added status = " + Boolean.toString(didAdd));
                        }
                    }

                    // The new build date is saved only after all items are handled, and only on
                    // this branch.
                    databaseAdapter.setLastBuildDate(sourceId, feeder.getLastBuildDate());

                    long endTime = System.currentTimeMillis();
                    // The long subtraction is divided by 1000 before it becomes a double, so the
                    // time shows whole seconds.
                    Log.d(tag, "Got Postings (posting count = " + Integer.toString(postingsList.size()) + "), time=" + Double.toString((endTime - startTime) / 1000));
                } else if (dom.isUnreachable()) {
                    // This runs on a worker thread, so the toast is posted to the main looper to
                    // show it on the UI thread.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new ErrorToastThread(this), 0);
                } else {
                    Log.d(tag, "Nothing changed");
                }
            }

            long endTimeAll = System.currentTimeMillis();
            Log.d(tag, "Done getting postings, total process time = " + Double.toString((endTimeAll - startTime) / 1000));
        }

        // done refreshing, get data from the db
        ArrayList<FeedItem> arrayList = databaseAdapter.getPostings(sourceId);
        // The list comes from the database every time, so a failed or unchanged fetch still shows
        // what was stored before.
        Log.d(tag, "Postings retrieved from database " + Integer.toString(arrayList.size()));

        databaseAdapter.close();
        return arrayList;
    }

    protected void deliverPostings(ArrayList<FeedItem> arrayList) {
        super.onPostExecute(arrayList);
        if (context instanceof ListingView) {
            ListingView listingView = (ListingView) context;
            // With no saved preference, sortOption2 gives date-ascending order. A value that
            // matches neither option leaves the database order.
            String sortOrder = PreferenceManager.getDefaultSharedPreferences(this.context).getString(SettingsActivity.postingSortOrderKey, SettingsActivity.sortOption2);
            if (sortOrder.equals(SettingsActivity.sortOption1)) {
                Collections.sort(arrayList, new DateDescComparator());
            } else if (sortOrder.equals(SettingsActivity.sortOption2)) {
                Collections.sort(arrayList, new DateAscComparator());
            }
            // The items are set before the adapter is told, so the list redraws with the new data.
            listingView.setItems(arrayList);
            listingView.getAdapter().notifyDataSetChanged();
            listingView.getRefreshLayout().setRefreshing(false);
        }
    }

    @Override
    protected ArrayList<FeedItem> doInBackground(Void[] params) {
        return loadPostings(params);
    }

    @Override
    protected void onPostExecute(ArrayList<FeedItem> arrayList) {
        deliverPostings(arrayList);
    }
}

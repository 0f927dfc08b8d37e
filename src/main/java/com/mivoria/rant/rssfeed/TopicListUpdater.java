/*
 * Applies a refreshed topic list to the screen: sorts it by the sort preference, hands it to the
 * ListingView, refreshes its adapter and stops its refresh indicator. TopicFeedLoader posts it to
 * the main looper, so run() executes on the UI thread.
 */
package com.mivoria.rant.rssfeed;

import android.preference.PreferenceManager;

import com.mivoria.rant.activities.SettingsActivity;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.listing.ListingView;
import com.mivoria.rant.sort.DateAscComparator;
import com.mivoria.rant.sort.DateDescComparator;
import com.mivoria.rant.sort.PostCountComparator;

import java.util.ArrayList;
import java.util.Collections;

class TopicListUpdater extends Thread {
    final TopicFeedLoader loader;
    final ArrayList<FeedItem> topics;
    TopicListUpdater(TopicFeedLoader loader, ArrayList<FeedItem> topics){
        super();
        this.topics = topics;
        this.loader = loader;
    }

    @Override
    public void run(){
        // The cast holds because deliverResults posts this only when the context is a ListingView.
        ListingView lv = (ListingView)loader.context;

        //Get sort order.
        String postSortOrder = PreferenceManager.getDefaultSharedPreferences(loader.context).getString(SettingsActivity.topicSortOrderKey, SettingsActivity.sortOption1);
        // A missing preference defaults to sortOption1, the DateDescComparator sort; an
        // unrecognised value leaves the list in database order.
        if (postSortOrder.equals(SettingsActivity.sortOption1)) {
            Collections.sort(topics, new DateDescComparator());
        } else if (postSortOrder.equals(SettingsActivity.sortOption2)) {
            Collections.sort(topics, new DateAscComparator());
        } else if (postSortOrder.equals(SettingsActivity.sortOption3)) {
            Collections.sort(topics, new PostCountComparator(loader.context));
        }

        // The list must be set before notifyDataSetChanged so the adapter redraws the sorted
        // topics; the refresh indicator stops last.
        lv.setItems(topics);
        lv.getAdapter().notifyDataSetChanged();
        lv.getRefreshLayout().setRefreshing(false);
    }
}

/*
 * Starts a TopicFeedLoader refresh on a pull-to-refresh gesture. Unlike the first load, its last
 * flag is false and no toast is shown.
 */
package com.mivoria.rant.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.mivoria.rant.rssfeed.TopicFeedLoader;

class TopicsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    //Pull to refresh listener
    final TopicsActivity activity;

    TopicsRefreshListener(TopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        Log.d("TopicsActivity", "Refresh Gesture Detected");
        TopicFeedLoader tfl = new TopicFeedLoader(activity, true, false, false, false);
        tfl.startRefresh();
    }
}

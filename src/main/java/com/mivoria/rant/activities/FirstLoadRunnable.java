/*
 * Runs the first load of topic data: it shows a long toast, turns on the swipe-refresh spinner,
 * and starts a TopicFeedLoader refresh whose last flag is true, unlike the pull-to-refresh path.
 */
package com.mivoria.rant.activities;

import android.widget.Toast;

import com.mivoria.rant.rssfeed.TopicFeedLoader;

class FirstLoadRunnable implements Runnable {
    final TopicsActivity activity;

    FirstLoadRunnable(TopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity,
          "Loading data for the first time...",
          Toast.LENGTH_LONG).show();

        activity.swipeRefresh.setRefreshing(true);
        TopicFeedLoader tfl = new TopicFeedLoader(activity, true, false, false, true);
        tfl.startRefresh();
    }
}

/*
 * Swipe-to-refresh handler for the postings screen: each pull starts a new FeedLoadTask for the
 * activity's current topicUrl.
 */
package com.mivoria.rant.activities;

import android.support.v4.widget.SwipeRefreshLayout;

import com.mivoria.rant.rssfeed.FeedLoadTask;

class PostingsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {


    final PostingsActivity activity;

    PostingsRefreshListener(PostingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The third argument is true here, while onResume passes false for the same kind of load.
        FeedLoadTask loader = new FeedLoadTask(activity, activity.topicUrl, true);
        loader.execute();
    }

}

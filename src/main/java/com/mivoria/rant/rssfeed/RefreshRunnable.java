/*
 * Body of the background thread created by TopicFeedLoader.startRefresh: it loads topics,
 * refreshing when due, then hands the list to deliverResults on that same thread.
 */
package com.mivoria.rant.rssfeed;

import com.mivoria.rant.feed.FeedItem;

import java.util.ArrayList;

class RefreshRunnable implements Runnable {
    final TopicFeedLoader loader;

    RefreshRunnable(TopicFeedLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        ArrayList<FeedItem> topics = loader.loadTopics();
        loader.deliverResults(topics);
    }
}

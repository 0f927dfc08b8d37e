/*
 * Shows a long toast saying new topics or postings arrived; TopicFeedLoader posts it to a
 * main-looper Handler, so run() executes on the UI thread.
 */
package com.mivoria.rant.rssfeed;

import android.widget.Toast;

class NewItemToast extends Thread {
    final TopicFeedLoader loader;

    NewItemToast(TopicFeedLoader loader){
        super();
        this.loader = loader;
    }

    @Override
    public void run(){
        Toast.makeText(loader.context, "A new topic or posting was added, refresh to get changes", Toast.LENGTH_LONG).show();
    }
}

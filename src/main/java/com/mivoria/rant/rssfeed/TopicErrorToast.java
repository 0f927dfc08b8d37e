/*
 * Shows a short toast when the topic feed is unreachable; TopicFeedLoader posts it to a
 * main-looper Handler, so run() executes on the UI thread.
 */
package com.mivoria.rant.rssfeed;

import android.widget.Toast;

class TopicErrorToast extends Thread {
    final TopicFeedLoader loader;

    TopicErrorToast(TopicFeedLoader loader){
        super();

        this.loader = loader;
    }

    @Override
    public void run(){
        Toast.makeText(loader.context, "Problem updating topics, check network connection", Toast.LENGTH_SHORT).show();
    }
}

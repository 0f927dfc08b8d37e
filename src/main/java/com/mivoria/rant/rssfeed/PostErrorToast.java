/*
 * Shows a long toast when a posting feed is unreachable; TopicFeedLoader posts it to a main-looper
 * Handler, so run() executes on the UI thread.
 */
package com.mivoria.rant.rssfeed;

import android.widget.Toast;

class PostErrorToast extends Thread {
    final TopicFeedLoader loader;
    PostErrorToast(TopicFeedLoader loader){
        super();

        this.loader = loader;
    }

    @Override
    public void run(){
        Toast.makeText(loader.context, "Problem updating posts, check network connection", Toast.LENGTH_LONG).show();
    }
}

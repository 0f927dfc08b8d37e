/*
 * Runnable that FeedLoadTask posts to the main looper to show a short network-error toast. Because
 * it is posted and never started, run() runs on the UI thread.
 */
package com.mivoria.rant.rssfeed;

import android.widget.Toast;

class ErrorToastThread extends Thread {
    final FeedLoadTask owner;

    ErrorToastThread(FeedLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context, "Problem updating posts, check network connection", Toast.LENGTH_SHORT).show();
    }
}

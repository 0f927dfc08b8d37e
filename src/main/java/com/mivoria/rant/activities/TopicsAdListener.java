/*
 * Ad listener holding the topics activity; it overrides no AdListener callbacks.
 */
package com.mivoria.rant.activities;

import com.google.android.gms.ads.AdListener;

// Ad listener for TopicsActivity
class TopicsAdListener extends AdListener {

    final TopicsActivity activity;

    TopicsAdListener(TopicsActivity activity) {
        super();
        this.activity = activity;
    }

}

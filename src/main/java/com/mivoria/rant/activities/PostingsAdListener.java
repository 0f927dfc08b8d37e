/*
 * Ad listener for the postings banner; it overrides no callbacks, so base behavior applies.
 */
package com.mivoria.rant.activities;

import com.google.android.gms.ads.AdListener;

class PostingsAdListener extends AdListener {

    final PostingsActivity activity;
    PostingsAdListener(PostingsActivity activity) {
        this.activity = activity;
    }
}

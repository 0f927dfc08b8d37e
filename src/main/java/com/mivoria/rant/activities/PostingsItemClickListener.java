/*
 * The postings screen installs this as its list's item-click listener; it holds that activity, but
 * its click handler returns without doing anything.
 */
package com.mivoria.rant.activities;

import android.view.View;
import android.widget.AdapterView;

class PostingsItemClickListener implements AdapterView.OnItemClickListener {
    final PostingsActivity activity;

    PostingsItemClickListener(PostingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
    }

}

/*
 * Opens PostingsActivity for the topic whose row was tapped in the topic list.
 */
package com.mivoria.rant.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class TopicItemClickListener implements AdapterView.OnItemClickListener {

    //Handles click events on the topic list
    final TopicsActivity activity;

    TopicItemClickListener(TopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
      long id) {

        Intent i = new Intent(
          activity.getApplicationContext(),
          PostingsActivity.class);

        // position indexes activity.topics directly, so that list must be in the same order as the
        // adapter's rows. The topic link is passed as the intent's action string.
        i.setAction(activity.topics.get(position).getLink());
        activity.startActivity(i);
    }
}

package com.mivoria.rant.activities;

import android.widget.AbsListView;

class TopicsScrollListener implements AbsListView.OnScrollListener {
    //Scroll listener.  Used to prevent the swipe to refresh effect from happening when the topmost item is not visible.
    final TopicsActivity activity;

    TopicsScrollListener(TopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

        boolean enable = true;

        // Swipe refresh is enabled only at the very top: first position 0 and its top edge at y=0.
        // An empty list keeps it enabled, and a null list disables it.
        if (activity.listView != null) {
            if (activity.listView.getChildCount() > 0) {
                //Check if the first item is already reached to top.
                boolean firstItemVisible =
                  (activity.listView.getFirstVisiblePosition() == 0);
                //Check if the top of the first item is visible.
                boolean topOfFirstItemVisible =
                  (activity.listView.getChildAt(0).getTop() == 0);
                //Enabling or disabling the refresh layout.
                enable = (firstItemVisible && topOfFirstItemVisible);
            }
        } else {
            enable = false;
        }

        activity.swipeRefresh.setEnabled(enable);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

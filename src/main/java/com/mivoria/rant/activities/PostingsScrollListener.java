package com.mivoria.rant.activities;

import android.widget.AbsListView;

class PostingsScrollListener implements AbsListView.OnScrollListener {


    final PostingsActivity activity;

    PostingsScrollListener(PostingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Refresh is enabled only when the first row is at position 0 with its top edge at 0.
     * Otherwise a downward pull scrolls the list instead of refreshing. An empty list keeps
     * refresh enabled; a null list disables it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // enable/disable the swipeRefresh
        boolean enable = true;
        if (activity.listView != null) {
            if (activity.listView.getChildCount() > 0) {
                // check if the first item of the list is visible
                boolean firstItemVisible = activity.listView
                        .getFirstVisiblePosition() == 0;
                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = activity.listView.getChildAt(0)
                        .getTop() == 0;
                // enabling or disabling the refresh layout
                enable = firstItemVisible && topOfFirstItemVisible;
            }
        } else {
            enable = false;
        }
        activity.swipeRefresh.setEnabled(enable);
    }

}

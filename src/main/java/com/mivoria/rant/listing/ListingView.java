/*
 * Implemented by the screen that lists postings. FeedLoadTask gives it the sorted items, refreshes
 * its adapter and stops its refresh spinner.
 */
package com.mivoria.rant.listing;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;

import com.mivoria.rant.feed.FeedItem;

import java.util.ArrayList;

public interface ListingView {
    void setItems(ArrayList<FeedItem> items);
    BaseAdapter getAdapter();
    SwipeRefreshLayout getRefreshLayout();
}

package com.mivoria.rant.listing;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public interface ListingView {
    void setPostings(ArrayList postings);
    BaseAdapter getAdapter();
    SwipeRefreshLayout getRefreshLayout();
}

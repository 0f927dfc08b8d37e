package com.mivoria.rant.sort;

import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.rssfeed.DisplayHelper;

import java.util.Comparator;

//Date Ascending Sort Comparator
public class DateAscComparator implements Comparator<FeedItem> {

    public int compareDates(FeedItem c1, FeedItem c2) {
        // Long.signum reduces the difference to -1, 0 or 1. For parsed dates 1000 and 3000 this
        // gives -1, so the earlier item sorts first.
        return Long.signum(DisplayHelper.parseDate(c1.getPubDate()) - DisplayHelper.parseDate(c2.getPubDate()));
    }

    @Override
    public int compare(FeedItem lhs, FeedItem rhs) {
        return compareDates(lhs, rhs);
    }
}

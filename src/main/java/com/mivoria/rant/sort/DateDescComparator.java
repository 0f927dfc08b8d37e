package com.mivoria.rant.sort;

import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.rssfeed.DisplayHelper;

import java.util.Comparator;

//Date Descending Sort Comparator
public class DateDescComparator implements Comparator<FeedItem> {

    public int compareDates(FeedItem c1, FeedItem c2) {
        // The operands are swapped compared with the ascending order. For parsed dates 1000 and
        // 3000 this gives 1, so the later item sorts first.
        return Long.signum(DisplayHelper.parseDate(c2.getPubDate()) - DisplayHelper.parseDate(c1.getPubDate()));
    }

    @Override
    public int compare(FeedItem lhs, FeedItem rhs) {
        return compareDates(lhs, rhs);
    }
}

package com.mivoria.rant.sort;

import android.content.Context;

import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.feed.FeedItem;

import java.util.Comparator;

//Sort by number of posts in a topic, descending
public class PostCountComparator implements Comparator<FeedItem> {

    private Context context;

    public PostCountComparator(Context context) {
        this.context = context;
    }

    /**
     * Each comparison opens the database and runs two count queries, so sorting n topics costs
     * about n log n such rounds.
     */
    public int compareCounts(FeedItem c1, FeedItem c2) {

        //Query the database for the post count of each topic
        DatabaseAdapter dba = new DatabaseAdapter(context);
        dba.open();
        int p = dba.countPostings(c1.getLink());
        int q = dba.countPostings(c2.getLink());
        dba.close();

        // q - p sorts by descending post count. Both counts are small non-negative values, so the
        // subtraction cannot overflow.
        return q - p;
    }

    @Override
    public int compare(FeedItem lhs, FeedItem rhs) {
        return compareCounts(lhs, rhs);
    }
}

/*
 * Result of one FeedParser.fetchFeed call: the parsed items, whether the channel date differed
 * from the caller's, and the new date. addItem is the only way to add items and it also increments
 * itemCount, so itemCount always matches the list size. getItem throws for any index outside 0 to
 * itemCount - 1.
 */
package com.mivoria.rant.feed;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class ParsedFeed implements Serializable {
    private int itemCount = 0;
    private List<FeedItem> items = new Vector<FeedItem>(0);
    private boolean changed = false;
    private String lastBuildDate = "";

    public FeedItem getItem(int index)
    {
        return items.get(index);
    }
    public String getLastBuildDate() {
        return lastBuildDate;
    }
    void addItem(FeedItem item) {
        items.add(item);
        this.itemCount++;
    }
    public void setLastBuildDate(String lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
    public boolean isChanged() {
        return changed;
    }
    public int getItemCount() {
        return itemCount;
    }
}

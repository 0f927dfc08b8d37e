/*
 * Holds one feed posting as a serializable value object: the text read from an RSS item, plus a
 * database id, a timestamp, counters and a read flag. FeedParser fills the text fields from an
 * item's child elements, and FeedLoadTask adds the topic link before storing the item. String
 * fields start as "" and the id and timestamp start at -1, so a getter for a field that was never
 * set returns "" or -1, not null.
 */
package com.mivoria.rant.feed;

import java.io.Serializable;

public class FeedItem implements Serializable {
    /**
     * Stays -1 until setDbId is called.
     */
    private long dbId = -1;
    /**
     * Stays -1 until setTimestamp is called.
     */
    private long timestamp = -1;
    /**
     * Only read by getTitle. FeedParser sets it from the item's title element.
     */
    private String title = "";
    /**
     * FeedParser writes both description and content:encoded here, so whichever comes later in the
     * item wins.
     */
    private String description = "";
    /**
     * FeedParser stores the feed text with any " +0000" removed. For example, "Tue, 03 Jun 2008
     * 11:05:30 +0000" becomes "Tue, 03 Jun 2008 11:05:30".
     */
    private String pubDate = "";
    private String thumbnail = "";
    /**
     * Filled from either author or dc:creator, and the later of the two in the item wins.
     */
    private String author = "";
    private String link = "";
    /**
     * FeedLoadTask passes a topic's guid to FeedUrls.buildLeadUrl to find that topic's feed.
     */
    private String guid = "";
    /**
     * FeedLoadTask sets this to the link of the topic that a newly stored posting belongs to.
     */
    private String topicUrl = "";
    /**
     * FeedLoadTask passes a topic's value to FeedParser.fetchFeed, which skips the parse when the
     * channel's date still equals it.
     */
    private String lastBuildDate = "";
    /**
     * The clicked, viewed and hot counters start at 0 and change only through their setters.
     */
    private int clicked = 0;
    private int viewed = 0;
    private int hot = 0;
    private boolean read = false;

    public long getTimestamp() {
        return timestamp;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLastBuildDate(String lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }

    public String getLastBuildDate() {
        return lastBuildDate;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getHot() {
        return hot;
    }

    public int getClicked() {
        return clicked;
    }

    public int getViewed() {
        return viewed;
    }
}

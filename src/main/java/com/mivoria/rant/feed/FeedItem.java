package com.mivoria.rant.feed;

import java.io.Serializable;

public class FeedItem implements Serializable {
    private long dbId = -1;
    private long timestamp = -1;
    private String title = "";
    private String description = "";
    private String pubDate = "";
    private String thumbnail = "";
    private String author = "";
    private String link = "";
    private String guid = "";
    private String subtitle = "";
    private String summary = "";
    private int score = 0;
    private int replyCount = 0;
    private int index = 0;
    private boolean read = false;

    public long getTimestamp() {
        return timestamp;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setScore(int score) {
        this.score = score;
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

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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

    public String getSubtitle() {
        return subtitle;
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

    public int getIndex() {
        return index;
    }

    public int getScore() {
        return score;
    }

    public int getReplyCount() {
        return replyCount;
    }
}

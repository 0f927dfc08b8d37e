/*
 * Builds the board's feed URLs: a fixed forum feed, and a lead feed whose URL is a fixed prefix
 * followed by an id taken from a link.
 */
package com.mivoria.rant.feed;

import java.net.URI;

public class FeedUrls {
    public static String forumFeedUrl = "http://board.example/feed/get/type/rss/source/forum/id/58";
    public static String leadFeedPrefix = "http://board.example/feed/get/type/rss/source/lead/id/";

    /**
     * An empty id gives the bare prefix.
     */
    public static String buildLeadUrl(String link) {
        String id = extractId(link);
        return leadFeedPrefix + id;
    }

    /**
     * Returns the text after the last '/' in the link's path. Example: ".../thread/123" gives
     * "123". A path ending in '/', a link that isn't a valid URI, or one with no path all give "".
     */
    public static String extractId(String link) {
        String extractedId = "";
        try {
            URI uri = new URI(link);
            String urlPath = uri.getPath();
            int startIdx = urlPath.lastIndexOf('/') + 1;
            extractedId = urlPath.substring(startIdx);
        } catch (Exception e) {
        }
        return extractedId;
    }
}

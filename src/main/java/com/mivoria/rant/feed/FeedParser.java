/*
 * Downloads an RSS document and copies its item elements into a ParsedFeed, stopping early when
 * the channel's lastBuildDate equals the one the caller already has. fetchFeed first checks the
 * URL with isReachable, a HEAD request retried on timeouts and HTTP 500. It then opens a second
 * connection for the body, parses it into a DOM, compares build dates and copies each item's known
 * child elements into a FeedItem. Results come back as instance state rather than exceptions:
 * unreachable and errorCode are set during the call and read afterwards through isUnreachable and
 * getErrorCode.
 */
package com.mivoria.rant.feed;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FeedParser {

    /**
     * Overwritten on every fetchFeed call. It is true when the check fails or any exception ends
     * the fetch.
     */
    private boolean unreachable;
    private final String tag = "DOMParser";
    /**
     * Codes: -1 is any failure inside fetchFeed, -3 an I/O error in isReachable, and -4 a reply
     * other than 200 or 500. Nothing resets the value, so a parser that is used again keeps the
     * last code set.
     */
    private int errorCode = -2; // no error
    public ParsedFeed fetchFeed(String urlStr, String lastBuildDate) {
        // Connect timeout is 5 seconds, read timeout 10 seconds.
        int DEFAULT_TIMEOUT = 5000;
        ParsedFeed feeder = new ParsedFeed();
        try {
            unreachable = !isReachable(urlStr);
            // Returns an empty feed with changed left false.
            if (unreachable) {
                return feeder;
            }
            // The body is fetched on a new connection, not the HEAD one, so it can still time out
            // or fail here. The catch below handles that.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // A feed has no DOCTYPE: refusing one keeps its entities from reading local files or
            // expanding without end.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT * 2);
            InputSource is = new InputSource(conn.getInputStream());

            Document doc = db.parse(is);
            // Merges adjacent text nodes, so the getFirstChild reads below see an element's text
            // in one piece.
            doc.getDocumentElement().normalize();
            XPath xPath = XPathFactory.newInstance().newXPath();


            String expression = "/rss/channel/lastBuildDate";
            NodeList nodeList = (NodeList) xPath.evaluate(expression, doc.getDocumentElement(), XPathConstants.NODESET);


            // This is null when the channel has no lastBuildDate.
            Node nod = nodeList.item(0);
            String newLastBuildDate = "";

            // The build date is optional: a channel without one is always read, while a document
            // with no channel still fails here.
            boolean undated = nod == null && xPath.evaluate("/rss/channel", doc, XPathConstants.NODE) != null;
            // Example: the caller has "A" and the feed says "B", so changed becomes true, "B" is
            // kept and the items are read. If both say "A", changed becomes false and no items are
            // read. In an undated channel the assignment is skipped, so the new date is "" and an
            // undated feed is read on every call. With no channel and no date, getTextContent
            // throws, and the catch below handles it.
            if (undated || !(newLastBuildDate = nod.getTextContent()).equals(lastBuildDate)) {
                feeder.setChanged(true);
                feeder.setLastBuildDate(newLastBuildDate);
            } else {
                feeder.setChanged(false);
                return feeder;
            }

            // each item is one data element on the feed (posting)
            NodeList nList = doc.getElementsByTagName("item");
            // getElementsByTagName finds items at any depth, in document order.
            int totalItemCount = nList.getLength();
            for (int i = 0; i < totalItemCount; i++) {
                Node itemNode = nList.item(i);
                FeedItem item = new FeedItem();
                NodeList ni = itemNode.getChildNodes();
                int count = ni.getLength();
                for (int j = 0; j < count;) {    // every child: the text between elements matches no key
                    String key = ni.item(j).getNodeName();
                    String value = null;
                    // An element with no children gives null and is skipped. An element whose
                    // first child is itself an element also gives null, because an element node
                    // has no value.
                    if (ni.item(j).getFirstChild() != null) {
                        value = ni.item(j).getFirstChild().getNodeValue();
                    }
                    j++;
                    if (value != null) {
                        if ("title".equals(key)) {
                            item.setTitle(value);
                        } else if ("content:encoded".equals(key) || "description".equals(key)) {
                            // Both keys write the same field, so the later element in the item
                            // replaces the earlier one.
                            item.setDescription(value);
                        } else if ("pubDate".equals(key)) {
                            // Only the exact text " +0000" is removed. Any other zone offset stays
                            // in the stored date.
                            item.setPubDate(value.replace(" +0000", ""));
                        } else if ("author".equals(key) || "dc:creator".equals(key)) {
                            // author and dc:creator share a field, and the last one in the item
                            // wins.
                            item.setAuthor(value);
                        } else if ("link".equals(key)) {
                            item.setLink(value);
                        } else if ("thumbnail".equals(key)) {
                            item.setThumbnail(value);
                        } else if ("guid".equals(key)) {
                            item.setGuid(value);
                        }
                    }
                }
                // Every item is added, even one with no recognised children, which leaves all of
                // its fields at their defaults.
                feeder.addItem(item);
            }

        } catch (Exception e) {
            // Any failure here, such as a bad URL, a body timeout, bad XML or a document with
            // neither a date nor a channel, marks the feed unreachable with code -1. The feed is
            // still returned, with any items added before the failure and changed possibly already
            // true.
            e.printStackTrace();
            Log.d(tag, "Exception, message=" + e.getMessage());
            unreachable = true;
            errorCode = -1;
        }
        return feeder;
    }

    public boolean isUnreachable() {
        return unreachable;
    }

    /**
     * Sends up to three HEAD requests with 5-second timeouts, waiting a second between tries. A
     * 200 returns true at once. A 500 or a socket timeout tries again. Another status stops with
     * -4, and another IOException stops with -3. Example: three 500 replies make three tries plus
     * a last one-second wait, then return false with errorCode unchanged.
     */
    public boolean isReachable(String urlStr) {
        boolean reachable = false;
        boolean retry = true;
        int runCount = 0;
        int DEFAULT_TIMEOUT = 5000;

        while (runCount < 3 && retry) {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(DEFAULT_TIMEOUT);
                conn.setReadTimeout(DEFAULT_TIMEOUT);
                conn.setRequestMethod("HEAD");

                conn.connect();
                Log.d(tag, "url=" + urlStr);
                Log.d(tag, "ResponseCode=" + Integer.toString(conn.getResponseCode()));
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    reachable = true;
                    retry = false;
                } else if (conn.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    // HTTP 500 is the only status that is tried again.
                    retry = true;
                } else {
                    retry = false;
                    errorCode = -4;
                }
            } catch (SocketTimeoutException e) {
                // A timeout is tried again and leaves errorCode unchanged.
                Log.d(tag, "SocketTimeoutException, message=" + e.getMessage());
                retry = true;
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = -3;
                Log.d(tag, "MalformedURLException, message=" + e.getMessage());
                retry = false;
            }
            runCount++;
            if (retry) {
                try {
                    Log.d(tag, "Retrying Url");
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // Sets the interrupt flag again, since the exception cleared it, and stops
                    // retrying.
                    Thread.currentThread().interrupt();
                    retry = false;
                }
            }
        }
        return reachable;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Fetches feeds through FeedParser from the files that the Feeds rule serves. A lead feed is read
 * once with no known build date and then again with the date just returned. Its items are parsed
 * only when the channel's lastBuildDate differs from the one passed in. A feed without that
 * element is read whole. A missing file, a non-RSS body and a stopped server each set the
 * unreachable flag with its own error code. A parser keeps its flag and code, so each case uses a
 * fresh FeedParser.
 */
package com.mivoria.rant.feed;

import static com.mivoria.rant.Feeds.TOPIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivoria.rant.Feeds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    /**
     * JUnit rule fields must be public. This one serves the fixture feed files the URLs below
     * point at.
     */
    @Rule
    public final Feeds feeds = new Feeds();

    @Test
    public void readsItemsOnlyWhenTheBuildDateChanged() throws Exception {
        // Adds a third item to lead 102. The build date asserted below matches this item's date,
        // so the channel's date moves with it.
        feeds.addItem("lead/102", TOPIC + "102#p3", "Late reply", "Wed, 16 Dec 2026 09:00:00 +0000");
        FeedParser parser = new FeedParser();
        // An empty last build date means nothing is known yet, so the feed counts as changed and
        // is parsed.
        ParsedFeed feed = parser.fetchFeed(FeedUrls.buildLeadUrl("http://board.example/lead/102"), "");
        assertFalse(parser.isUnreachable());
        assertTrue(feed.isChanged());
        assertEquals("Wed, 16 Dec 2026 09:00:00 +0000", feed.getLastBuildDate());
        assertEquals(3, feed.getItemCount());
        FeedItem second = feed.getItem(1);
        assertEquals("Re: Weekend match thread", second.getTitle());
        // Markup inside the description comes through as text, tags intact.
        assertEquals("I am, <b>front row</b>.", second.getDescription());
        assertEquals("dan", second.getAuthor());
        assertEquals(TOPIC + "102#p2", second.getLink());
        assertEquals(TOPIC + "102#p2", second.getGuid());
        // The item's pubDate loses its trailing zone offset, while the channel's lastBuildDate
        // keeps it.
        assertEquals("Tue, 15 Dec 2026 11:45:00", second.getPubDate());
        assertEquals("zoe", feed.getItem(2).getAuthor());

        // Passing back the build date just read marks the feed unchanged, and it carries no items.
        ParsedFeed same = parser.fetchFeed(FeedUrls.buildLeadUrl("http://board.example/lead/102"), feed.getLastBuildDate());
        assertFalse(parser.isUnreachable());
        assertFalse(same.isChanged());
        assertEquals(0, same.getItemCount());
    }

    @Test
    public void feedWithoutBuildDateOrWhitespaceIsReadWhole() throws Exception {
        // The whole feed sits on one line with no lastBuildDate, and dc:creator supplies the
        // author.
        feeds.write("lead/102", "<rss><channel><title>t</title><item><title>One</title><dc:creator>amy</dc:creator>"
                + "<link>" + TOPIC + "102#p9</link><pubDate>Wed, 16 Dec 2026 09:00:00 +0000</pubDate></item></channel></rss>");
        FeedParser parser = new FeedParser();
        ParsedFeed feed = parser.fetchFeed(FeedUrls.buildLeadUrl("http://board.example/lead/102"), "");
        assertFalse(parser.isUnreachable());
        assertTrue(feed.isChanged());
        assertEquals(1, feed.getItemCount());
        FeedItem item = feed.getItem(0);
        // The four fields are joined into one string so that a single assertion checks them all.
        assertEquals("One amy " + TOPIC + "102#p9 Wed, 16 Dec 2026 09:00:00",
                item.getTitle() + " " + item.getAuthor() + " " + item.getLink() + " " + item.getPubDate());
    }

    @Test
    public void missingRefusedAndUnparsableFeedsAreUnreachable() throws Exception {
        FeedParser missing = new FeedParser();
        // The server answers 404 for a path that has no file, and the parser reports -4.
        missing.fetchFeed(feeds.server.url() + "/missing.xml", "");
        assertTrue(missing.isUnreachable());
        assertEquals(-4, missing.getErrorCode());

        // The server returns this HTML with a 200, but it is not RSS, so parsing fails with -1.
        feeds.write("forum.xml", "<html>not a feed</html>");
        FeedParser unparsable = new FeedParser();
        unparsable.fetchFeed(FeedUrls.forumFeedUrl, "");
        assertTrue(unparsable.isUnreachable());
        assertEquals(-1, unparsable.getErrorCode());

        // Stopping the server makes the next connection fail, giving -3. This case comes last
        // because the server is not used again.
        feeds.server.stop();
        FeedParser refused = new FeedParser();
        refused.fetchFeed(FeedUrls.forumFeedUrl, "");
        assertTrue(refused.isUnreachable());
        assertEquals(-3, refused.getErrorCode());
    }
}

/*
 * Checks DatabaseAdapter against the SQLite database that Robolectric provides. Topics go in once,
 * take hot and viewed flags and are read back field by field. A posting batch that holds a
 * duplicate leaves nothing behind. Deleting a topic takes its postings with it, and an upgrade
 * leaves the tables empty. JUnit builds a new test instance for each test, so each test gets its
 * own open adapter, which is closed afterwards.
 */
package com.mivoria.rant.database;

import static com.mivoria.rant.Feeds.TOPIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivoria.rant.feed.FeedItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {
    /**
     * Opened when the instance is built, so every test method can use it without a setup step.
     */
    private final DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();

    /**
     * Closing after each test releases the database before the next test's application is made.
     */
    @After
    public void close() {
        db.close();
    }

    /**
     * The title comes from the link, so a read-back shows which row it is: link "p1" gives "Title
     * p1". Every item gets the same pub date.
     */
    private static FeedItem item(String link, String topic) {
        FeedItem item = new FeedItem();
        item.setLink(link);
        item.setTopicUrl(topic);
        item.setTitle("Title " + link);
        item.setPubDate("Tue, 15 Dec 2026 10:00:00");
        return item;
    }

    /**
     * Copies into an ArrayList because insertPostings takes that type.
     */
    private static ArrayList<FeedItem> list(FeedItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void topicIsStoredOnceAndReadBackWithItsFlags() {
        FeedItem topic = item(TOPIC + "1", "");
        topic.setDescription("<b>d</b>");
        topic.setAuthor("ann");
        topic.setGuid("http://board.example/lead/1");
        topic.setLastBuildDate("build");
        assertTrue(db.insertTopic(topic));
        // A second insert of the same link returns false, so a topic is stored once per link.
        assertFalse(db.insertTopic(topic));
        assertTrue(db.setHot(TOPIC + "1", 1));
        assertTrue(db.setViewed(TOPIC + "1", 1));
        // A flag setter returns false when no row has that link, so callers learn whether anything
        // changed.
        assertFalse(db.setHot(TOPIC + "2", 1));

        FeedItem stored = db.getTopics(TOPIC + "1").get(0);
        assertEquals(Arrays.asList(TOPIC + "1", "Title " + TOPIC + "1", "<b>d</b>", "ann", "http://board.example/lead/1", "build"),
                Arrays.asList(stored.getLink(), stored.getTitle(), stored.getDescription(), stored.getAuthor(),
                        stored.getGuid(), stored.getLastBuildDate()));
        assertEquals(1, stored.getHot());
        assertEquals(1, stored.getViewed());
        // getPubDate hands back the pub date that item() set, unchanged.
        assertEquals("Tue, 15 Dec 2026 10:00:00", db.getPubDate(TOPIC + "1"));
        assertTrue(db.topicExists(TOPIC + "1"));
        assertEquals(1, db.countTopics());
    }

    @Test
    public void postingBatchWithADuplicateIsRolledBackWhole() {
        assertTrue(db.insertPostings(list(item("p1", "t"), item("p2", "t"))));
        // p1 is already stored, so this batch fails. The next line shows p3 was not kept either:
        // the batch is written all or nothing.
        assertFalse(db.insertPostings(list(item("p3", "t"), item("p1", "t"))));
        assertFalse(db.postingExists("p3"));
        assertTrue(db.postingExists("p1"));
        // An empty batch counts as a success and adds no rows.
        assertTrue(db.insertPostings(list()));
        assertEquals(2, db.countPostings("t"));
        // Index 1 is p2, so here postings come back with p1 before p2.
        assertEquals("p2", db.getPostings("t").get(1).getLink());
        assertEquals(0, db.countPostings("other"));
    }

    @Test
    public void deletingATopicDeletesItsPostings() {
        db.insertTopic(item("t", ""));
        db.insertPostings(list(item("p1", "t"), item("p2", "t"), item("q1", "u")));
        // The count of 3 is the topic row plus its two postings. The posting under "u" is not
        // touched.
        assertEquals(3, db.deleteTopic("t"));
        assertEquals(0, db.countPostings("t"));
        assertEquals(1, db.countPostings("u"));
        assertEquals(0, db.countTopics());
        // Deleting a topic that is gone reports 0 rows.
        assertEquals(0, db.deleteTopic("t"));
    }

    @Test
    public void upgradeStartsWithEmptyTables() {
        db.insertTopic(item("t", ""));
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The upgrade runs through a second helper, yet the adapter that is still open sees no
        // topics. Re-inserting the same link then succeeds, so the tables were rebuilt empty.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, db.countTopics());
        assertTrue(db.insertTopic(item("t", "")));
    }
}

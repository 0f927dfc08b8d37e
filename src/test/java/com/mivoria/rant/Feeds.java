package com.mivoria.rant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.mivoria.rant.feed.FeedUrls;

import feedserver.FeedServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A rule: a copy of stubs/feeds served on 127.0.0.1, with FeedUrls pointed at it, for each test. */
public class Feeds extends ExternalResource {
    public static final String TOPIC = "http://board.example/forums/58/topic/";
    public FeedServer server;
    private Path dir;

    @Override
    protected void before() throws IOException {
        dir = Files.createTempDirectory("feeds");
        Files.createDirectories(dir.resolve("lead"));
        for (String name : new String[] {"forum.xml", "lead/101", "lead/102", "lead/103"}) {
            Files.copy(new File("stubs/feeds", name).toPath(), dir.resolve(name),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        server = FeedServer.start(dir.toFile());
        FeedUrls.forumFeedUrl = server.url() + "/forum.xml";
        FeedUrls.leadFeedPrefix = server.url() + "/lead/";
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    public void write(String name, String content) throws IOException {
        Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds an item to a served feed and moves the feed's build date to the item's date. */
    public void addItem(String name, String link, String title, String date) throws IOException {
        edit(name, "<lastBuildDate>[^<]*", "<lastBuildDate>" + date);
        edit(name, "  </channel>", "    <item>\n      <title>" + title + "</title>\n"
                + "      <description>" + title + "</description>\n      <author>zoe</author>\n"
                + "      <link>" + link + "</link>\n      <guid>" + link + "</guid>\n"
                + "      <pubDate>" + date + "</pubDate>\n    </item>\n  </channel>");
    }

    /** Adds a fourth topic, newer than the others, whose postings feed is a copy of topic 103's. */
    public void addTopic104(String title) throws IOException {
        addItem("forum.xml", TOPIC + "104", title, "Wed, 16 Dec 2026 08:00:00 +0000");
        write("lead/104", read("lead/103").replace("topic/103", "topic/104"));
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Replaces the first match of target in a served file. */
    public void edit(String name, String target, String replacement) throws IOException {
        write(name, read(name).replaceFirst(target, replacement));
    }

    /** A pull: the spinner starts and the layout calls its registered listener, as at the gesture's end. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        await(() -> !layout.isRefreshing());
    }

    /** Runs the main looper until the background work that the app started makes cond true. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}

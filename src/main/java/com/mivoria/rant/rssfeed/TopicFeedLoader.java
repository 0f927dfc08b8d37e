/*
 * Keeps the local topic and posting database in step with the forum feeds. loadTopics fetches the
 * topic feed, inserts unseen topics, fetches each stored topic's posting feed, inserts unseen
 * postings, raises a notification or toast for alert-worthy items, prunes topics past their
 * retention period and records counts and status in shared preferences. startRefresh runs
 * loadTopics on a new thread through RefreshRunnable, and deliverResults then posts a
 * TopicListUpdater to the main looper and releases any wake lock taken in the constructor. The
 * network work is skipped unless refreshData is set and the last successful check is more than
 * refreshInterval old; the stored topics are returned either way.
 */
package com.mivoria.rant.rssfeed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivoria.rant.R;
import com.mivoria.rant.activities.PostingsActivity;
import com.mivoria.rant.activities.SettingsActivity;
import com.mivoria.rant.activities.TopicsActivity;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.listing.ListingView;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.feed.FeedParser;
import com.mivoria.rant.feed.FeedUrls;
import com.mivoria.rant.feed.ParsedFeed;

import java.util.ArrayList;

public class TopicFeedLoader {
    /**
     * Package-visible so the toast and list-updater runnables can read it; deliverResults also
     * checks whether it is a ListingView to decide whether a list update is posted.
     */
    Context context;
    /**
     * Holds the most recent refresh thread; each startRefresh call replaces it without waiting for
     * an earlier one to finish.
     */
    private Thread refreshThread;
    private final String logTag = "LoadTopicRSSFeed";
    // Minimum time in milliseconds between two refreshes
    private final int refreshInterval = 30000;
    /**
     * refreshData gates the network refresh in loadTopics, notifyUser gates the new-item toast,
     * keepAwake makes the constructor take a wake lock that deliverResults releases, and silent
     * suppresses the status-bar notification.
     */
    private boolean refreshData = false, notifyUser = false, keepAwake = false, silent = false;
    private PowerManager.WakeLock wakeLock;

    public TopicFeedLoader(Context context, boolean refreshData, boolean notifyUser, boolean keepAwake, boolean silent){
        this.context = context;
        this.refreshData = refreshData;
        this.notifyUser = notifyUser;
        this.keepAwake = keepAwake;
        this.silent = silent;

        if(keepAwake) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off until deliverResults
            // releases it; it is held from construction, not from startRefresh.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            wakeLock.acquire();
            Log.d(logTag, "Wake lock acquired");
        }
    }

    /**
     * Runs on the refresh thread; in every case it returns all topics read back from the database
     * after any refresh work.
     */
    protected ArrayList<FeedItem> loadTopics(){
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        // newItemsFlag is set by the first alert-worthy new topic and hotTopic by the first new
        // posting in a hot topic; either one triggers the notification. errorFlag set to 1 stops
        // the posting loop and skips saving the success results.
        int newItemsFlag = 0, hotTopic = 0, newPostingsCt = 0, newTopicCt=0, errorFlag = 0, itemsExceedRetentionPeriod = 0;
        boolean alertOnNewPost = true, disableSound=false, disableVibrate=false;
        long lastUpdateAttempt = 0, lastChecked = 0;
        // Status starts as failed and becomes success only if errorFlag is still 0 after both the
        // topic and posting phases.
        String lastUpdateAttemptStatus = SettingsActivity.statusFailed, hotTopicTitle = "", hotTopicDesc = "", hotTopicPostLink = "", lastBuildDate = "";

        databaseAdapter.open();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String topicLastChecked = prefs.getString(SettingsActivity.lastCheckedForUpdatesKey, "0");
        // The default "0" makes a first run look stale, so it refreshes whenever refreshData is
        // set. This timestamp is written only after a successful refresh.
        lastChecked = Long.parseLong(topicLastChecked);

        // Example: last successful check at 100000 ms and now 125000 ms gives 25000, not above
        // 30000, so the network is skipped and only stored topics are returned.
        if(refreshData && ((System.currentTimeMillis() - lastChecked) > refreshInterval)) {
            Log.d(logTag, "Refreshing data, getting topics...");

            lastUpdateAttempt = System.currentTimeMillis();

            SharedPreferences.Editor editor = prefs.edit();
            // The attempt time is saved before any network access so it is recorded even when the
            // fetch fails.
            editor.putString(SettingsActivity.lastUpdateAttemptKey, Long.toString(lastUpdateAttempt));
            editor.commit();

            alertOnNewPost = prefs.getBoolean(SettingsActivity.alertOnNewPostKey, true);
            String keywordList = prefs.getString(SettingsActivity.alertKeywordsKey, "");
            String[] keywords = null;
            // Keywords apply only when alerts are on; with an empty list every new topic counts as
            // alert-worthy. Entries are split on commas and matched as written, so spaces next to
            // commas stay part of a keyword.
            if (keywordList.length() > 0 && alertOnNewPost) {
                keywords = keywordList.split(",");
            }

            lastBuildDate = prefs.getString(SettingsActivity.channelLastBuildKey, "");
            FeedParser feedParser = new FeedParser();
            ParsedFeed parsedFeed = feedParser.fetchFeed(FeedUrls.forumFeedUrl, lastBuildDate);
            // If the feed reports no change and is reachable, neither branch runs: errorFlag stays
            // 0, no topics are inserted, and the posting feeds are still checked below.
            if(parsedFeed.isChanged() && !feedParser.isUnreachable()) {
                for (int i = 0; i < parsedFeed.getItemCount(); i++) {
                    FeedItem item = parsedFeed.getItem(i);
                    // The item link is the key for duplicate detection; topics already stored are
                    // left untouched.
                    if (!databaseAdapter.topicExists(item.getLink())) {
                        //Not in database, check for any keywords
                        if(alertOnNewPost && newItemsFlag == 0) {
                            // Only the first alert-worthy topic sets the notification text, since
                            // newItemsFlag stays 1 afterwards. Within that item all keywords are
                            // scanned, so the last match wins: with keywords "a,b" and a title
                            // holding both, the title names b.
                            if (keywords == null) {
                                //Assume all new
                                newItemsFlag = 1;
                                hotTopicTitle = "New Topic";
                                hotTopicDesc = item.getTitle();
                                hotTopicPostLink = item.getLink();
                            }else {
                                for (int j = 0; j < keywords.length; j++) {
                                    if (item.getTitle().toUpperCase().contains(keywords[j].toUpperCase()) ||
                                            item.getDescription().toUpperCase().contains(keywords[j].toUpperCase())) {
                                        //Found a keyword in title or description
                                        if(newItemsFlag == 0) {
                                            newItemsFlag = 1;
                                        }
                                        hotTopicTitle = "New Topic w/ Keyword: '" + keywords[j];
                                        hotTopicDesc = item.getDescription();
                                        hotTopicPostLink = item.getLink();

                                    }
                                }
                            }
                        }
                        // Every unseen topic is inserted whether or not it triggered an alert;
                        // newTopicCt counts only inserts that report success.
                        if(databaseAdapter.insertTopic(item)) newTopicCt++;
                    }
                }
                Log.d(logTag, "Done getting topics and any new postings, total process time = " + Double.toString((System.currentTimeMillis() - lastUpdateAttempt) /1000));
                errorFlag = 0;
            }else if(feedParser.isUnreachable()){
                Log.d(logTag, "Problem parsing RSS Feed (topic)");
                errorFlag = 1;
                // Toasts need a Looper thread, so the error toast is posted to the main looper; it
                // appears only while the topic or posting screen is in the foreground.
                if((TopicsActivity.isForeground || PostingsActivity.isForeground) && refreshData)
                    new Handler(Looper.getMainLooper()).postDelayed(new TopicErrorToast(this), 0);
            }

            if(errorFlag == 0) {
                //Get topics (leads)
                ArrayList<FeedItem> topics = databaseAdapter.getTopics(null);
                // Topics are re-read after the inserts above, so newly added topics have their
                // posting feeds fetched in the same pass. The loop ends at the first unreachable
                // posting feed, leaving later topics unchecked.
                for (int i = 0; i < topics.size() && errorFlag == 0; i++) {
                    FeedItem topic = topics.get(i);
                    FeedParser postParser = new FeedParser();
                    // The topic's stored build date is passed to compare the posting feed against.
                    ParsedFeed postFeed = postParser.fetchFeed(FeedUrls.buildLeadUrl(topic.getGuid()), topic.getLastBuildDate());
                    if(postFeed.isChanged() && !postParser.isUnreachable()) {
                        ArrayList<FeedItem> newPostings = new ArrayList<FeedItem>();
                        //Update posts
                        for (int j = 0; j < postFeed.getItemCount(); j++) {
                            FeedItem posting = postFeed.getItem(j);
                            // Postings are deduplicated by link; only unseen ones are collected
                            // and then inserted together after the loop.
                            if (!databaseAdapter.postingExists(posting.getLink())) {
                                // The topicUrl carries the parent topic link, which becomes the
                                // notification target.
                                posting.setTopicUrl(topic.getLink());
                                newPostings.add(posting);
                                //Update Hot topic too
                                if(hotTopic == 0 && topic.getHot() > 0){
                                    if(hotTopic == 0){
                                        hotTopic = 1;
                                    }
                                    // These values overwrite any new-topic text chosen earlier,
                                    // because posting feeds are processed after the topic feed.
                                    hotTopicTitle = "New Post Added (Hot Topic)";
                                    hotTopicDesc = posting.getDescription();
                                    hotTopicPostLink = posting.getTopicUrl();
                                }
                            }
                        }
                        boolean addPosts = false, updateLastBuild = false;
                        // insertPostings receives the list even when it is empty; the count,
                        // stored build date and viewed reset happen only when it returns true.
                        addPosts = databaseAdapter.insertPostings(newPostings);
                        if(addPosts){
                            newPostingsCt += newPostings.size();
                            // Storing the posting feed's build date gives the next fetch of this
                            // topic its comparison value.
                            updateLastBuild = databaseAdapter.setLastBuildDate(topic.getLink(), postFeed.getLastBuildDate());
                            databaseAdapter.setViewed(topic.getLink(), 0);
                        }
                        Log.d(logTag, "PostAdded=" + Boolean.toString(addPosts) + ", BuildDateUpdated=" + Boolean.toString(updateLastBuild));
                        Log.d(logTag, "New postings count = " + Integer.toString(newPostings.size()));
                    }else if(postParser.isUnreachable()){
                        Log.d(logTag, "Problem parsing RSS Feed (post), Error Code=" + Integer.toString(postParser.getErrorCode()));
                        errorFlag = 1;

                        //Check for attempt to correct error.
                        if(postParser.getErrorCode() == -1) {
                            int ctDeletedFromTopics = databaseAdapter.deleteTopic(topic.getLink());
                            Log.d(logTag, "Attempting to correct parse error, delete count=" + Integer.toString(ctDeletedFromTopics));
                        }

                        // Same foreground-only toast pattern as for the topic feed error.
                        if((TopicsActivity.isForeground || PostingsActivity.isForeground) && refreshData)
                            new Handler(Looper.getMainLooper()).postDelayed(new PostErrorToast(this), 0);
                    }
                }
                //END: Posting Parsing

                if((newItemsFlag != 0) || (hotTopic != 0)) {
                    //Add notification
                    if(!silent) {
                        // The notification is skipped entirely in silent mode; sound and vibration
                        // preferences are read only when one is shown.
                        disableSound = prefs.getBoolean(SettingsActivity.disableSoundKey, false);
                        disableVibrate = prefs.getBoolean(SettingsActivity.disableVibrateKey, false);
                        // The notification opens PostingsActivity for the chosen link: the new
                        // topic's link, or the parent topic link stored on a hot-topic posting.
                        showNotification(hotTopicTitle, hotTopicDesc, context, PostingsActivity.class, hotTopicPostLink, disableSound, disableVibrate);
                        // The in-app toast additionally requires notifyUser and the topic list
                        // being in the foreground.
                        if (TopicsActivity.isForeground && notifyUser && !silent)
                            new Handler(Looper.getMainLooper()).postDelayed(new NewItemToast(this), 0);
                    }
                }

                // Re-read so the retention check sees topics just inserted and any topic deleted
                // by the posting error handling.
                ArrayList<FeedItem> currentTopics = databaseAdapter.getTopics(null);

                //Check to see if any items should be deleted.
                int topicRetentionPeriod = Integer.parseInt(prefs.getString(SettingsActivity.topicRetentionPeriodKey, SettingsActivity.defaultRetentionPeriod));
                // The retention value is parsed from a string preference and compared directly
                // with millisecond differences; 0 or less disables pruning. Example: with 86400000
                // (one day), a non-hot topic whose build date and stored timestamp are both two
                // days old is deleted; if either is under a day old, it stays.
                if(topicRetentionPeriod > 0){
                    for(int i = 0; i < currentTopics.size(); i++){
                        //Only delete if item is past its retention period AND it is NOT a hot topic
                        FeedItem topic = currentTopics.get(i);
                        long pubDate = DisplayHelper.parseDate(topic.getLastBuildDate());
                        if((System.currentTimeMillis() - pubDate) > topicRetentionPeriod && (System.currentTimeMillis() - topic.getTimestamp()) > topicRetentionPeriod && topic.getHot() <= 0){
                            // Adds the number of rows deleted, saved later as the retention count.
                            itemsExceedRetentionPeriod += databaseAdapter.deleteTopic(topic.getLink());
                            Log.d(logTag, "Item=" + topic.getLink() + ", past its retention period");
                        }else if(topic.getHot() > 0)
                            Log.d(logTag, "Item=" + topic.getLink() + ", is a HOT TOPIC");
                        else
                            Log.d(logTag, "Item=" + topic.getLink() + ", not past its retention period");
                    }
                }
            }

            // The check time saved here drives the refreshInterval gate, so after a failure the
            // next call may refresh again at once.
            if(errorFlag == 0) {
                //Save the results of the successful refresh
                lastUpdateAttemptStatus = SettingsActivity.statusSuccess;

                // parsedFeed is the topic feed fetched above; its build date becomes lastBuildDate
                // for the next topic fetch.
                editor.putString(SettingsActivity.channelLastBuildKey, parsedFeed.getLastBuildDate());
                editor.putInt(SettingsActivity.newTopicCountKey, newTopicCt);
                editor.putInt(SettingsActivity.newPostingCountKey, newPostingsCt);
                editor.putInt(SettingsActivity.itemsExceedRetentionKey, itemsExceedRetentionPeriod);
                editor.putString(SettingsActivity.lastCheckedForUpdatesKey, Long.toString(System.currentTimeMillis()));
                editor.commit();
            }

            // Status is written after every attempted refresh, success or failure.
            editor.putString(SettingsActivity.lastUpdateAttemptStatusKey, lastUpdateAttemptStatus);
            editor.commit();
        }

        // Read whether or not a refresh ran, so callers always get the stored topics; the adapter
        // is closed before returning.
        ArrayList<FeedItem> topics = databaseAdapter.getTopics(null);

        Log.d(logTag, "Topics retrieved from database " + Integer.toString(topics.size()));

        databaseAdapter.close();
        return topics;
    }

    /**
     * Each call starts a new background thread running RefreshRunnable; results come back through
     * deliverResults on that thread.
     */
    public void startRefresh(){
        refreshThread = new Thread(new RefreshRunnable(this));
        refreshThread.start();
    }


    /**
     * Called on the refresh thread. The list update is posted to the main looper only when the
     * context is a ListingView; the wake lock is released once and then cleared, so a second call
     * does not release it again.
     */
    protected void deliverResults(ArrayList<FeedItem> topics){
        if(context instanceof ListingView)
            new Handler(Looper.getMainLooper()).postDelayed(new TopicListUpdater(this, topics), 0);

        if(keepAwake && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
            Log.d(logTag, "Wake lock released");
        }
    }

    /**
     * Static, so it needs no loader; builds a notification that opens activityClass with the link
     * in the TOPIC_URL extra.
     */
    public static void showNotification(String title, String contentText, Context context, Class activityClass, String postingLink, boolean disableSound, boolean disableVibrate){
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.putExtra("TOPIC_URL", postingLink);
        // Using the link as action makes intents with different links unequal, so getActivity with
        // request code 0 and no flags creates a separate PendingIntent instead of reusing one
        // whose extra holds an older link.
        notificationIntent.setAction(postingLink);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notificationIntent,
                0);

        Notification n  = null;
        // The default notification sound is attached only when sound is not disabled.
        if(disableSound) {
            n = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setSmallIcon(R.mipmap.ic_notification_fist)
                    .setContentIntent(pendingIntent).build();
        }else{
            n = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setSmallIcon(R.mipmap.ic_notification_fist)
                    .setContentIntent(pendingIntent)
                    .setSound(notificationSound).build();
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Auto-cancel removes the notification when the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // Lights are always on by default; vibration is added unless disabled.
        if(disableVibrate){
            n.defaults = Notification.DEFAULT_LIGHTS;
        }else{
            n.defaults = Notification.DEFAULT_LIGHTS;
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, n);
    }
}

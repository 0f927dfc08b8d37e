package com.mivoria.rant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivoria.rant.feed.FeedItem;

import java.util.ArrayList;

/**
 * Wrapper over the SQLite database. open() must run before any other call and close() after, and
 * each open() builds a new DatabaseHelper.
 */
public class DatabaseAdapter {

  private DatabaseHelper helper; // declare helper object
  private SQLiteDatabase db; // declare database object
  private Context context; // context used to create the helper

  public DatabaseAdapter(Context context) {
    this.context = context;
  }

  // Count the postings of a topic
  public int countPostings(String topicId) {
    // COUNT(*) always yields one row, so a topic with no postings returns 0; -1 comes back only if
    // the cursor is empty.
    int id = -1; // assume it hasn't been found

    String query = "SELECT COUNT(*) FROM POSTINGS WHERE TOPIC_ID = ? ";
    // TOPIC_ID holds the owning topic's URL, as written by insertPostings and matched by
    // deleteTopic.
    Cursor cursor = db.rawQuery(query, new String[]{topicId});

    // Check for a valid cursor
    if (cursor.moveToFirst()) {
      id = cursor.getInt(0);
    }

    // Close the cursor
    if (cursor != null) {
      cursor.close();
    }

    return id;
  }

  // Open the database. REQUIRED.
  public DatabaseAdapter open() {
    helper = new DatabaseHelper(context);
    // On first use this creates the file and runs DatabaseHelper.onCreate.
    db = helper.getWritableDatabase(); // Used for reading and writing
    return this;
  }

  // Insert a record into the database
  public boolean insertTopic(FeedItem topic) {

    ContentValues initialValues = new ContentValues();

    // Every path below reaches endTransaction, which rolls back unless setTransactionSuccessful
    // was called.
    beginTransaction();

    initialValues.put("URL", topic.getLink());
    initialValues.put("TITLE", topic.getTitle());

    initialValues.put("DESCRIPTION", topic.getDescription());
    initialValues.put("AUTHOR", topic.getAuthor());
    initialValues.put("GUID", topic.getGuid());
    initialValues.put("PUBDATE", topic.getPubDate());

    // Stored as the lastBuildDate
    initialValues.put("LASTBUILDDATE", topic.getLastBuildDate());

    // getTopics reads these back the same way, so both must change together.
    initialValues.put("VIEWED", topic.getViewed());
    initialValues.put("CLICKED", topic.getClicked());
    initialValues.put("HOT", topic.getHot());

    // Time the record was added
    initialValues.put("TIMEADDED", System.currentTimeMillis());

    // Boolean value that is used to track errors
    boolean errors = false;

    // If the value inserted is -1, there was an issue
    if (db.insert("TOPICS", null, initialValues) <= 0) {
      // insert returns -1 on failure, including a duplicate URL primary key, so storing an
      // existing topic again returns false.
      errors = true;
    }

    if (errors == false) {
      setTransactionSuccessful();
    }

    endTransaction();

    return !errors;
  }

  public boolean setHot(String topicUrl, int hotTopic) {
    android.util.Log.d(
      "MySQLiteAdapter",
      "TopicUrl=" + topicUrl + ",HotTopic=" +
        Integer.toString(hotTopic)
    );

    ContentValues args = new ContentValues();
    args.put("HOT", hotTopic);
    // True only when exactly one row matched. Because URL is the primary key, 0 means the topic is
    // not stored.
    int result = db.update("TOPICS", args, "URL= ?", new String[]{topicUrl});

    android.util.Log.d("MySQLiteAdapter", "Result=" + Integer.toString(result));

    // int result is the number of rows updated
    return result == 1;
  }

  public boolean setLastBuildDate(String topicUrl, String lastBuildDate) {
    ContentValues args = new ContentValues();
    args.put("LASTBUILDDATE", lastBuildDate);
    int result = db.update("TOPICS", args, "URL= ?", new String[]{topicUrl});

    // int result is the number of rows updated
    return result == 1;
  }

  // Insert a list of postings in one transaction
  public boolean insertPostings(ArrayList<FeedItem> posts) {

    // One transaction for the whole batch. The first failed insert stops the loop and rolls back
    // every posting in it. An empty list commits nothing and returns true.
    beginTransaction();

    // Boolean value that is used to track errors
    boolean errors = false;

    for (int i = 0; i < posts.size() && !errors; i++) {
      FeedItem post = posts.get(i);

      ContentValues values = new ContentValues();
      values.put("URL", post.getLink());
      // The posting's topicUrl must hold the parent topic URL, or countPostings, getPostings and
      // deleteTopic will not find it.
      values.put("TOPIC_ID", post.getTopicUrl());
      values.put("TITLE", post.getTitle());
      values.put("DESCRIPTION", post.getDescription());
      values.put("AUTHOR", post.getAuthor());
      values.put("GUID", post.getGuid());

      // Time the record was added
      values.put("TIMEADDED", System.currentTimeMillis());

      values.put("PUBDATE", post.getPubDate());

      // If the value inserted is -1, there was an issue
      if (db.insert("POSTINGS", null, values) <= 0) {
        errors = true;
      }
    }

    if (errors == false) {
      setTransactionSuccessful();
    }

    endTransaction();

    return !errors;
  }

  // Close the database. REQUIRED.
  public void close() {
    // Closing the helper closes db. helper is null until open(), so close() without open() throws.
    helper.close();
  }

  // Check if a posting with this URL exists
  public boolean postingExists(String postUrl) {
    String query = "SELECT COUNT(*) FROM POSTINGS WHERE URL = ? ";

    boolean returnValue = false; // assume it hasn't been found

    Cursor cursor = db.rawQuery(query, new String[]{postUrl});
    if (cursor.moveToFirst()) {
      // URL is the primary key, so the count is 0 or 1.
      returnValue = cursor.getInt(0) > 0;
    }

    if (cursor != null) {
      cursor.close();
    }

    return returnValue;
  }

  public boolean setViewed(String topicUrl, int viewed) {

    ContentValues args = new ContentValues();
    args.put("VIEWED", viewed);
    int result = db.update("TOPICS", args, "URL= ?", new String[]{topicUrl});

    // The 'result' variable is the number of rows affected by the update()
    return (result == 1);
  }

  // Begin a transaction
  public void beginTransaction() {
    // Each call must be paired with endTransaction.
    db.beginTransaction();
  }

  // Check if a topic with this URL exists
  public boolean topicExists(String topicUrl) {
    String query = "SELECT COUNT(*) FROM TOPICS WHERE URL = ? ";

    boolean returnValue = false; // assume it hasn't been found

    Cursor cursor = db.rawQuery(query, new String[]{topicUrl});
    if (cursor.moveToFirst()) {
      returnValue = cursor.getInt(0) > 0;
    }

    if (cursor != null) {
      cursor.close();
    }

    return returnValue;
  }

  public String getPubDate(String link) {

    String ret = "";

    String query = "SELECT PUBDATE FROM TOPICS WHERE URL = ? ";

    Cursor cursor = db.rawQuery(query, new String[]{link});
    // An empty string is returned both when no topic matches and when PUBDATE is NULL.
    if (cursor.moveToFirst()) { // Only expecting one value
      if (!cursor.isNull(0)) {
        ret = cursor.getString(0);
      }
    }

    // Close the cursor
    if (cursor != null) {
      cursor.close();
    }

    return ret;
  }

  // Finish a transaction
  public void endTransaction() {
    // Commits if setTransactionSuccessful was called since beginTransaction, otherwise rolls back.
    db.endTransaction();
  }

  // Get the topic information, all topics if topicUrl is null
  public ArrayList<FeedItem> getTopics(String topicUrl) {

    ArrayList<FeedItem> topics =
      new ArrayList<>();

    Cursor cursor;

    if (topicUrl == null) {
			/*
			Syntax:
			query(String table, String[] columns, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy)
			*/

      cursor = db.query("TOPICS",
        new String[]{"rowid", "*"},
        null, null,
        null, null, null
      );
    } else {
      // "*" does not include the hidden rowid, so it is selected explicitly. No orderBy is given,
      // so row order is whatever SQLite returns.
      cursor = db.query("TOPICS",
        new String[]{"rowid", "*"},
        "URL= ? ", new String[]{topicUrl},
        null, null, null
      );
    }

    if (cursor.moveToFirst()) {

      // This is here to avoid looking up the index inside the loop
      int dbIdIdx = cursor.getColumnIndexOrThrow("rowid");
      int urlIdx = cursor.getColumnIndexOrThrow("URL");
      int titleIdx = cursor.getColumnIndexOrThrow("TITLE");
      int descIdx = cursor.getColumnIndexOrThrow("DESCRIPTION");
      int authorIdx = cursor.getColumnIndexOrThrow("AUTHOR");
      int guidIdx = cursor.getColumnIndexOrThrow("GUID");
      int pubDateIdx = cursor.getColumnIndexOrThrow("PUBDATE");
      int lastBuildDateIdx = cursor.getColumnIndexOrThrow("LASTBUILDDATE");
      int viewedIdx = cursor.getColumnIndexOrThrow("VIEWED");
      int clickedIdx = cursor.getColumnIndexOrThrow("CLICKED");
      int hotIdx = cursor.getColumnIndexOrThrow("HOT");
      int timestampIdx = cursor.getColumnIndexOrThrow("TIMEADDED");

      do {
        FeedItem fi = new FeedItem();

        fi.setDbId(cursor.getLong(dbIdIdx));
        fi.setLink(cursor.getString(urlIdx));
        fi.setTitle(cursor.getString(titleIdx));

        fi.setDescription(cursor.getString(descIdx));
        fi.setAuthor(cursor.getString(authorIdx));
        fi.setGuid(cursor.getString(guidIdx));
        fi.setPubDate(cursor.getString(pubDateIdx));
        fi.setLastBuildDate(cursor.getString(lastBuildDateIdx));
        // Mirrors insertTopic.
        fi.setViewed(cursor.getInt(viewedIdx));
        fi.setClicked(cursor.getInt(clickedIdx));
        fi.setHot(cursor.getInt(hotIdx));
        fi.setTimestamp(cursor.getLong(timestampIdx));

        topics.add(fi);

      } while (cursor.moveToNext());
    }

    // Close the cursor
    cursor.close();

    return topics;
  }

  // Used to set if a transaction was successful or not
  public void setTransactionSuccessful() {
    db.setTransactionSuccessful();
  }

  // Count Topics 
  public int countTopics() {
    // COUNT(*) always yields one row, so -1 appears only if the cursor is empty.
    int id = -1; // assume it hasn't been found

    String query = "SELECT COUNT(*) FROM TOPICS";
    Cursor cursor = db.rawQuery(query, null);

    // Check for a valid cursor
    if (cursor.moveToFirst()) {
      id = cursor.getInt(0);
    }

    // Close the cursor
    if (cursor != null) {
      cursor.close();
    }

    return id;
  }

  // Get the postings of a topic
  public ArrayList<FeedItem> getPostings(String topicUrl) {
    // Return value	
    ArrayList<FeedItem> posts = new ArrayList<>();

    // Execute the query
    Cursor cursor = db.query("POSTINGS",
      new String[]{"rowid", "*"},
      "TOPIC_ID= ?", new String[]{topicUrl},
      null, null,
      null
    );

    // Do the needed conversions
    if (cursor.moveToFirst()) {

      // This is here to avoid looking up the index inside the loop
      int dbIdIdx = cursor.getColumnIndexOrThrow("rowid");
      int postURLIdx = cursor.getColumnIndexOrThrow("URL");
      int topicIdx = cursor.getColumnIndexOrThrow("TOPIC_ID");
      int titleIdx = cursor.getColumnIndexOrThrow("TITLE");
      int descIdx = cursor.getColumnIndexOrThrow("DESCRIPTION");
      int authorIdx = cursor.getColumnIndexOrThrow("AUTHOR");
      int guidIdx = cursor.getColumnIndexOrThrow("GUID");
      int timestampIdx = cursor.getColumnIndexOrThrow("TIMEADDED");
      int pubDateIdx = cursor.getColumnIndexOrThrow("PUBDATE");

      do {
        FeedItem fi = new FeedItem();

        fi.setDbId(cursor.getLong(dbIdIdx));
        fi.setLink(cursor.getString(postURLIdx));
        // TOPIC_ID goes back into topicUrl, matching how insertPostings writes it.
        fi.setTopicUrl(cursor.getString(topicIdx));
        fi.setTitle(cursor.getString(titleIdx));

        fi.setDescription(cursor.getString(descIdx));
        fi.setAuthor(cursor.getString(authorIdx));
        fi.setGuid(cursor.getString(guidIdx));
        fi.setTimestamp(cursor.getLong(timestampIdx));
        fi.setPubDate(cursor.getString(pubDateIdx));

        posts.add(fi);

      } while (cursor.moveToNext());
    }

    // Close the cursor
    cursor.close();

    return posts;
  }

  // Delete a topic and all its posts
  public int deleteTopic(String topicUrl) {
    // The result adds the rows deleted from both tables. For example, one topic with 4 postings
    // returns 5.
    int ret = 0;

    // Begin making edits
    beginTransaction();

    // Track error status
    boolean errors = false;
    long result;

    // Query the topics to delete them
    result = db.delete("TOPICS", "URL = ? ", new String[]{topicUrl});
    ret += result; // Conversion *should* happen here

    // If TOPICS was updated, delete the postings
    if (result == 1) {
      // Query the posts to delete them
      result = db.delete("POSTINGS", "TOPIC_ID = ? ", new String[]{topicUrl});
      ret += result; // Conversion *should* happen here

      if (result < 0) {
        android.util.Log.d(
          "MySQLiteAdapter",
          "Problem deleting topic, postDeleted < 0");
        errors = true;
      }
    } else {
      errors = true;
    }

    // Set the transaction
    if (errors == false) {
      setTransactionSuccessful();
    }

    // commit edits
    endTransaction();

    return ret;
  }
}

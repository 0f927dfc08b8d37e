/*
 * Creates and upgrades the SQLite file "rantdb", which holds a TOPICS table and a POSTINGS table
 * keyed by URL. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the
 * version passed to the constructor exceeds the stored one.
 */
package com.mivoria.rant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    private final String tag = "MySQLiteHelper";

    // Initialize with the context, database name and version
    public DatabaseHelper(Context context) {
        // Version 1; raising it makes onUpgrade run and wipe existing data.
        super(context, "rantdb", null, 1);
        this.context = context;
    }

    // Create the database tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(tag, "Creating Database tables...");

        // Put together the SQL commands in a string
        // "Key" MUST be unique for every record

        String postings = "CREATE TABLE POSTINGS(";
        // URL is the primary key, so inserting a second posting with the same URL fails, and
        // insert returns -1.
        postings += "URL TEXT PRIMARY KEY, ";
        postings += "TOPIC_ID TEXT, ";
        postings += "TITLE TEXT, ";
        postings += "DESCRIPTION TEXT, ";
        postings += "PUBDATE TEXT, ";
        postings += "TIMEADDED INTEGER, ";
        postings += "AUTHOR TEXT, ";
        postings += "GUID TEXT, ";
        // Each posting's TOPIC_ID names the URL of its parent topic row.
        postings += "FOREIGN KEY (TOPIC_ID) REFERENCES TOPICS (URL)";
        postings += ");";


        String topics = "CREATE TABLE TOPICS(";
        topics += "URL TEXT PRIMARY KEY, ";
        topics += "TITLE TEXT, ";
        topics += "DESCRIPTION TEXT, ";
        topics += "AUTHOR TEXT, ";
        topics += "GUID TEXT, ";
        topics += "PUBDATE TEXT, ";
        topics += "TIMEADDED INTEGER, ";
        topics += "LASTBUILDDATE TEXT, ";
        topics += "VIEWED INTEGER, ";
        topics += "HOT INTEGER, ";
        topics += "CLICKED INTEGER";
        topics += ");";

        // Create the tables
        db.execSQL(topics);
        // TOPICS is created before POSTINGS, whose foreign key refers to TOPICS(URL).
        db.execSQL(postings);

        Log.d(tag, "Done creating database tables.");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
            int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // POSTINGS is dropped before TOPICS, then both are rebuilt empty, so every topic and
        // posting is lost on any version change.
        db.execSQL("DROP TABLE IF EXISTS POSTINGS");
        db.execSQL("DROP TABLE IF EXISTS TOPICS");
        onCreate(db);
    }
}

/*
 * Keeps one shared SQLite helper for the downloads database, built with the application context on
 * the first getInstance call. When the database is first created it gets a single table with an
 * integer primary key and one text column that holds each download's JSON. Both upgrades and
 * downgrades go through onUpgrade.
 */
package com.drarenex.videodownloader.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarenex.videodownloader.DownloadApplication;

public class DownloadDBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String TEXT_TYPE = " TEXT";

    /**
     * Builds the statement that creates the table: _ID INTEGER PRIMARY KEY, then the JSON column
     * typed TEXT.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + VideoDownloadContract.VideoEntry.TABLE_NAME + " ("
                    + VideoDownloadContract.VideoEntry._ID + " INTEGER PRIMARY KEY,"
                    + VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON + ""
                    + TEXT_TYPE + " )";
    private static final String DATABASE_NAME = "VideoDownloader.db";

    private static DownloadDBHelper smInstance;
    /**
     * Synchronized, so two threads making the first call together cannot build two helpers. Every
     * later call returns the same instance.
     */
    public static synchronized DownloadDBHelper getInstance() {

        if (smInstance == null) {
            smInstance = new DownloadDBHelper(
                    DownloadApplication.getContext());
        }
        return smInstance;
    }


    private DownloadDBHelper(Context context) {

        super(context, DATABASE_NAME, null,  DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
    /**
     * Sending downgrades to onUpgrade replaces SQLiteOpenHelper's default downgrade, which throws
     * when the stored version is higher.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        onUpgrade(db, oldVersion, newVersion);
    }
}

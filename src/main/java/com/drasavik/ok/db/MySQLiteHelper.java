/*
 * Names the database file and version and defines the schema of three tables, which are all
 * created together on first open. Favourites and history have identical columns keyed by an int
 * _id primary key, so an id can appear at most once per table. On any version change all three
 * tables are dropped and recreated, which discards every stored row.
 */
package com.drasavik.ok.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper 
{


public static final String TABLE_COMMENTS = "comments";
/**
 * Primary key in all three tables, and the column every lookup, update and delete in
 * CommentsDataSource matches on.
 */
public static final String COLUMN_ID = "_id";
public static final String COLUMN_STREAM_NAME = "stream_name";
public static final String COLUMN_STREAM_URL = "stream_url";

public static final String FAV_NAME = "NAME";
public static final String FAV_TIME = "favouratetime";
public static final String FAV_THUMBURL = "THUMBURL";
public static final String FAV_URL = "URL";
public static final String FAV_SUBTITLE_PATH = "FAV_SUBTITLE_PATH";
public static final String TABLE_NAME_FAVORATE = "Favorate";
public static final String TABLE_NAME_HISTORY = "History";

private static final String DATABASE_NAME = "commments.db";
/**
 * Raising this number triggers onUpgrade, which deletes all existing data instead of migrating it.
 */
private static final int DATABASE_VERSION = 1;
private static final String DATABASE_CREATE = "create table "
    + TABLE_COMMENTS + "( " + COLUMN_ID
    + " int primary key, " + COLUMN_STREAM_NAME
    + " text not null, " + COLUMN_STREAM_URL
    + " text not null);";
/**
 * The declared type long gives the time column numeric affinity in SQLite, so the millisecond
 * values sort numerically for the DESC ordering. Name and url are not null; thumb url and subtitle
 * path may be null.
 */
private static final String CREATE_FAV = "create table " +TABLE_NAME_FAVORATE+ "( "+ COLUMN_ID
    + " int primary key, " + FAV_NAME
    + " text not null, " + FAV_TIME
    + " long, " + FAV_THUMBURL
    + " text, " + FAV_URL
    + " text not null, " + FAV_SUBTITLE_PATH
    + " text);";
private static final String CREATE_HISTORY = "create table "+TABLE_NAME_HISTORY+"( " + COLUMN_ID
    + " int primary key, " + FAV_NAME
    + " text not null, " + FAV_TIME
    + " long, " + FAV_THUMBURL
    + " text, " + FAV_URL
    + " text not null, " + FAV_SUBTITLE_PATH
    + " text);";

public MySQLiteHelper(Context context) 
    {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

@Override
public void onCreate(SQLiteDatabase database) 
    {
    // Runs only when the file has no schema yet; all three tables are created in the same call.
    database.execSQL(DATABASE_CREATE);
    database.execSQL(CREATE_FAV);
    database.execSQL(CREATE_HISTORY);
    }

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    // Drops rather than migrates, so an upgrade empties favourites, history and streams.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
    db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_FAVORATE);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_HISTORY);
    onCreate(db);
}
}

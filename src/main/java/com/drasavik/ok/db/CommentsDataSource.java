/*
 * Wraps the SQLite database from MySQLiteHelper with insert, update, delete and query calls for
 * three tables: a stream list, favourites and history. Callers get an instance from getInstance
 * and must call open before any other method, because the database field stays null until then;
 * close releases it afterwards. Favourites and history share one column set and one cursor
 * mapping, cursorToFav. Adding an id that already exists does not duplicate the row; it only
 * refreshes that row's time. Favourite and history lists come back newest first by that time.
 */
package com.drasavik.ok.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drasavik.ok.HDVideoPlayerApplication;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.entity.StreamInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentsDataSource
{
private SQLiteDatabase database;
private MySQLiteHelper dbHelper;
/**
 * cursorToComment reads columns by position, so this order (id, name, url) must match its indexes
 * 0, 1 and 2.
 */
private String[] allColumns = {MySQLiteHelper.COLUMN_ID,MySQLiteHelper.COLUMN_STREAM_NAME ,MySQLiteHelper.COLUMN_STREAM_URL};


/**
 * cursorToFav reads positions 0 to 5, so time must stay at 2, thumb url at 3, url at 4 and
 * subtitle path at 5; reordering this array silently swaps fields.
 */
private String[] favAllColumInfo = {MySQLiteHelper.COLUMN_ID,MySQLiteHelper.FAV_NAME ,MySQLiteHelper.FAV_TIME,MySQLiteHelper.FAV_THUMBURL,MySQLiteHelper.FAV_URL,MySQLiteHelper.FAV_SUBTITLE_PATH};
private CommentsDataSource(Context context)
    {
    dbHelper = new MySQLiteHelper(context);
    }
/**
 * Builds a new instance with its own helper on every call, using the application context. Any
 * exception during construction is swallowed and null is returned, so callers must check the
 * result.
 */
public static CommentsDataSource getInstance()
    {
    CommentsDataSource dataSource = null;
	try 
	  {
	      dataSource = new CommentsDataSource(HDVideoPlayerApplication.getContext());
	  } 
	catch (Exception e) 
	  {}
	  return dataSource;
   }

public void open() throws SQLException
    {
    // getWritableDatabase creates the schema through MySQLiteHelper.onCreate the first time the
    // file is opened.
    database = dbHelper.getWritableDatabase();
    }
public void close() 
    {
    // Closing through the helper closes the database it handed out; open must be called again
    // before further use.
    dbHelper.close();
    }
public long createComment(StreamInfo comment)
   {
   ContentValues values = new ContentValues();
   values.put(MySQLiteHelper.COLUMN_ID, comment.getId());
   values.put(MySQLiteHelper.COLUMN_STREAM_NAME, comment.getName());
   values.put(MySQLiteHelper.COLUMN_STREAM_URL, comment.getUrl());
   // insert returns the new row id, or -1 on failure, for example when _id already exists as
   // primary key.
   long insertId = database.insert(MySQLiteHelper.TABLE_COMMENTS, null,values);
   return insertId;
   }
/**
 * Inserts only when the id is absent. When the id is present, or the insert fails, insertId stays
 * negative and updatehistory refreshes the existing row's time, which moves it to the top of the
 * time-sorted list. In that case -1 is returned, not the number of updated rows.
 */
public long createHistory(FavourateInfo comment)
    {
	long insertId = -1;
    if(!isPresent(comment.getId(), MySQLiteHelper.TABLE_NAME_HISTORY))
    {
    ContentValues values = new ContentValues();
    values.put(MySQLiteHelper.COLUMN_ID, comment.getId());
    values.put(MySQLiteHelper.FAV_NAME, comment.getName());
    values.put(MySQLiteHelper.FAV_THUMBURL, comment.getThumbUrl());
    values.put(MySQLiteHelper.FAV_URL, comment.getUrl());
    values.put(MySQLiteHelper.FAV_TIME, comment.getInsertedTime());
    values.put(MySQLiteHelper.FAV_SUBTITLE_PATH, comment.getSubTitlePath());
     insertId = database.insert(MySQLiteHelper.TABLE_NAME_HISTORY, null,values);
    }
    if(insertId < 0)
    {
    	updatehistory(comment);
    }
    return insertId;
    }
/**
 * Same insert-or-refresh flow as createHistory, applied to the favourites table.
 */
public long createFav(FavourateInfo comment)
{
long insertId = -1;
if(!isPresent(comment.getId(), MySQLiteHelper.TABLE_NAME_FAVORATE))
{
ContentValues values = new ContentValues();
values.put(MySQLiteHelper.COLUMN_ID, comment.getId());
values.put(MySQLiteHelper.FAV_NAME, comment.getName());
values.put(MySQLiteHelper.FAV_THUMBURL, comment.getThumbUrl());
values.put(MySQLiteHelper.FAV_URL, comment.getUrl());
values.put(MySQLiteHelper.FAV_TIME, comment.getInsertedTime());
values.put(MySQLiteHelper.FAV_SUBTITLE_PATH, comment.getSubTitlePath());
insertId = database.insert(MySQLiteHelper.TABLE_NAME_FAVORATE, null,values);
}
if(insertId < 0)
    {
	updateFav(comment);
    }
return insertId;
}


public boolean isPresent(long fileID,String inTablename)
{
	boolean isPresent = false;
	try 
	  {
    	// The id is bound as a parameter, while the table name is concatenated into the SQL, so it
    	// must be one of the helper's table constants.
    	Cursor cur = database.rawQuery("select 1 from "+ inTablename + " where _id=?", new String[] {Long.toString(fileID)});
        if(cur.getCount() > 0)
        {
        isPresent = true;
        }
        cur.close();
	   }
       catch (Exception e) 
  	   {
		   e.printStackTrace();
  	   }
	// Any query error is printed and reported as false, which leads the create methods to attempt
	// an insert.
	return isPresent;
}
/**
 * Only the time column changes; the stored name, urls and subtitle path of the existing row are
 * kept. Returns the number of rows changed.
 */
private int updatehistory(FavourateInfo comment) 
	{


		ContentValues values = new ContentValues();

		values.put(MySQLiteHelper.FAV_TIME, comment.getInsertedTime());


			// The id is a plain number string with no wildcard characters, so LIKE matches the
			// same rows as equality here.
			String selection = MySQLiteHelper.COLUMN_ID + " LIKE ?";
			String[] selectionArgs = { String.valueOf(comment.getId()) };

			int count = database.update(MySQLiteHelper.TABLE_NAME_HISTORY,
					values, selection, selectionArgs);
			return count;

	}

/**
 * Favourites counterpart of updatehistory: refreshes only the time of the row with the same id.
 */
private int updateFav(FavourateInfo comment) 
{


	ContentValues values = new ContentValues();

	values.put(MySQLiteHelper.FAV_TIME, comment.getInsertedTime());


		String selection = MySQLiteHelper.COLUMN_ID + " LIKE ?";
		String[] selectionArgs = { String.valueOf(comment.getId()) };

		int count = database.update(MySQLiteHelper.TABLE_NAME_FAVORATE,
				values, selection, selectionArgs);
		return count;

}


public void deleteAllHistory()
{
	// Removes every history row in one statement; favourites and the stream table are untouched.
	String deleteQuery = "delete from " + MySQLiteHelper.TABLE_NAME_HISTORY;
	database.execSQL(deleteQuery);	
}
public void deleteHistory(FavourateInfo comment) 
    {
    long id = comment.getId();
    // The numeric id is concatenated into the where clause, so no selection arguments are needed.
    database.delete(MySQLiteHelper.TABLE_NAME_HISTORY,MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }
public void deleteFav(FavourateInfo comment)
{
    long id = comment.getId();
    database.delete(MySQLiteHelper.TABLE_NAME_FAVORATE,MySQLiteHelper.COLUMN_ID + " = " + id, null);
}

public void deleteComment(StreamInfo comment) 
    {
    long id = comment.getId();
    database.delete(MySQLiteHelper.TABLE_COMMENTS,MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }
/**
 * Returns favourites ordered by time, newest first. A row that fails to map is skipped, but a
 * failing query returns null instead of a list, so callers must handle both null and an empty
 * list.
 */
public ArrayList<FavourateInfo> getAllFavData() 
	{
	ArrayList<FavourateInfo> favList = null; 
	try 
	  {
	     favList  = new ArrayList<FavourateInfo>();	
    	 Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_FAVORATE,favAllColumInfo, null, null, null, null,MySQLiteHelper.FAV_TIME +" DESC");
    	 // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
    	 // skipped and an empty list is returned.
    	 cursor.moveToFirst();
         while (!cursor.isAfterLast())
         {
	       try 
	       {
	        FavourateInfo comment = cursorToFav(cursor);
	        favList.add(comment);
	        }
            catch (Exception e) 
	        {}
           cursor.moveToNext();
         }
          cursor.close();
	   }
       catch (Exception e) 
  	   {
		   favList = null;
  	   }
      return favList;
	}

/**
 * Same flow as getAllFavData for the history table: newest first, bad rows skipped, null on a
 * query failure.
 */
public ArrayList<FavourateInfo> getAllHistoryData() 
{
ArrayList<FavourateInfo> historylist = null; 
try 
  {
	historylist = new ArrayList<FavourateInfo>();   
	 Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_HISTORY,favAllColumInfo, null, null, null, null,MySQLiteHelper.FAV_TIME +" DESC");   
	 cursor.moveToFirst();
     while (!cursor.isAfterLast())
     {
       try 
         {
         FavourateInfo comment = cursorToFav(cursor);
         historylist.add(comment);
         }
       catch (Exception e) 
         {}
     cursor.moveToNext();
     }
     cursor.close();
   }
    catch (Exception e) 
	  {
	historylist = null;
	  }
    return historylist;
}

private FavourateInfo cursorToFav(Cursor cursor)
	{
	// Constructor order differs from column order: index 3 supplies the thumb url, index 4 the
	// url, index 2 the time read as a long, and index 5 the subtitle path.
	FavourateInfo comment = new FavourateInfo(cursor.getInt(0),cursor.getString(1),cursor.getString(3),cursor.getString(4),cursor.getLong(2),cursor.getString(5));
	return comment;
	}


/**
 * Unlike the favourite and history readers, exceptions propagate from here and rows come back in
 * no requested order.
 */
public List<StreamInfo> getAllComments() 
    {
    List<StreamInfo> comments = new ArrayList<StreamInfo>();
    Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,allColumns, null, null, null, null, null);
    cursor.moveToFirst();
     while (!cursor.isAfterLast())
      {
       StreamInfo comment = cursorToComment(cursor);
       comments.add(comment);
       cursor.moveToNext();
      }
       cursor.close();
      return comments;
    }
private StreamInfo cursorToComment(Cursor cursor)
    {
    StreamInfo comment = new StreamInfo(cursor.getInt(0),cursor.getString(1),cursor.getString(2));
    return comment;
    }
}

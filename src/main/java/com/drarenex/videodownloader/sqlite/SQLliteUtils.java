/*
 * Stores download items as JSON rows and reads them back. insertObjectToDB turns an item into JSON
 * with Gson. It then either inserts a new row and writes the new row id back into the item, or
 * updates the row that the item's id names. getAllEntries rebuilds the items, newest first, and
 * keeps only those that are not deleted and whose file exists. deleteDataFromDB removes a row by
 * id. Every method works on a database handle the caller passes in.
 */
package com.drarenex.videodownloader.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.drarenex.videodownloader.entity.DownloadItem;

import java.io.File;
import java.util.ArrayList;

public class SQLliteUtils {

     /**
      * Nothing is written when the item is null, when its block queue is null, or when the item is
      * marked deleted. An id of -1 means the item has no row yet.
      */
     public static void insertObjectToDB(final DownloadItem inObject, final SQLiteDatabase db) {
        
        if(inObject != null && inObject.getmDownloadQueue() != null && !inObject.ismDeleted()) {
    
            long id;
            String objectJsonStr;
            // The JSON and the id are read under the queue's lock. DownloadRunnable takes the same
            // lock to poll and re-add blocks, so the saved JSON sees the queue between changes.
            synchronized (inObject.getmDownloadQueue()) {
                objectJsonStr = new Gson().toJson(inObject);
                id = inObject.getmId();
            }
            if(objectJsonStr != null) {
                if(id == -1) {
                    // db.insert returns the new row id, or -1 when the insert fails. After a
                    // failure the item keeps -1, so the next save tries to insert again.
                    id = insertDataToDB(objectJsonStr, db);
                    inObject.setmId(id);
                } else 
                    updateDBData(id, objectJsonStr, db);
            }
        }
    }
    
    private static long insertDataToDB(final String inObjectJson, final SQLiteDatabase db) {
        
        ContentValues values = new ContentValues();
        values.put(VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON, inObjectJson);
        
        return db.insert(
                VideoDownloadContract.VideoEntry.TABLE_NAME,
                null,
                values);
    }
    
     /**
      * Returns the number of rows changed. The key is passed as a string argument and matched
      * against _ID.
      */
     private static long updateDBData(final long inPrimaryKey, final String inObjectJson, final SQLiteDatabase db) {
        
        ContentValues values = new ContentValues();
        values.put(VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON, inObjectJson);
        
        String selection = VideoDownloadContract.VideoEntry._ID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(inPrimaryKey) };
        
        return db.update(
                    VideoDownloadContract.VideoEntry.TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);
    }

     public static ArrayList<DownloadItem> getAllEntries(final SQLiteDatabase db) {
        
        final ArrayList<DownloadItem> downloadList = new ArrayList<DownloadItem>();
        
        String[] projection = {
                VideoDownloadContract.VideoEntry._ID,
                VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON,
                };
         
        String sortOrder =
                VideoDownloadContract.VideoEntry._ID + " DESC";
        
        // Sorting by _ID descending puts the rows inserted last first, because new rows normally
        // get higher ids.
        Cursor cursor = db.query(VideoDownloadContract.VideoEntry.TABLE_NAME, projection, null, null, null, null, sortOrder);
        
        if (cursor.moveToFirst()) {
            final Gson gson = new Gson();
            do {
                long itemId = cursor.getLong(
                        cursor.getColumnIndexOrThrow(VideoDownloadContract.VideoEntry._ID));
                String objectData = cursor.getString(cursor.getColumnIndex(
                        VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON));
                DownloadItem downloadItem = gson.fromJson(objectData, DownloadItem.class);
                downloadItem.handleHalfDownloaded();
                // The row's own id is written into the parsed item, so later saves of this item
                // update this row.
                downloadItem.setmId(itemId);

                // Deleted items and items whose file is missing are left out of the result, but
                // their rows stay in the table.
                if (!downloadItem.ismDeleted() && isFileExists(downloadItem))
                    downloadList.add(downloadItem);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return downloadList;
    }
     
    /**
     * The path is the location, a slash, then the file name. If building it throws, the method
     * returns true and the item is kept.
     */
    private static boolean isFileExists(final DownloadItem downloadItem) {
        
        boolean isFileExist = true;
        
        try {
            String location = downloadItem.getmLocation() + "/" + downloadItem.getmFileName();
            File file = new File(location);
            isFileExist = file.exists();
        } catch(Exception e) {
            
        }
        return isFileExist;
    }

     /**
      * Returns how many rows were removed, which is 0 when no row has that id.
      */
     public static int deleteDataFromDB(final long inPrimaryKey, final SQLiteDatabase db) {
        
        String selection = VideoDownloadContract.VideoEntry._ID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(inPrimaryKey) };
        
        return db.delete(
                VideoDownloadContract.VideoEntry.TABLE_NAME,
                selection,
                selectionArgs);
    }
}

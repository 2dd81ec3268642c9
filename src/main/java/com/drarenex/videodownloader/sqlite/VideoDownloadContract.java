package com.drarenex.videodownloader.sqlite;

import android.provider.BaseColumns;

/**
 * Names of the single table and its JSON column, shared by the helper and every query.
 */
public class VideoDownloadContract {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private VideoDownloadContract() {}

    /* Inner class that defines the table contents */
    public static class VideoEntry implements BaseColumns {
        /**
         * _ID is inherited from BaseColumns and is created as the integer primary key.
         */
        public static final String TABLE_NAME = "videoentry";
        public static final String COLUMN_NAME_DOWN_JSON = "download_json";
    }
}

/*
 * Receives the database read result, which is null when the read failed.
 */
package com.drarenex.videodownloader.services;

public interface IDatabaseData {
    void onDatabaseData(FilteredDownloadItems result);
}

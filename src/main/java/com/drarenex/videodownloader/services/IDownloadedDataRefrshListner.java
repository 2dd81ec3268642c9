/*
 * Called when the service's download lists change or finish loading from the database.
 */
package com.drarenex.videodownloader.services;

public interface IDownloadedDataRefrshListner {
    void onDataFromDatabase();
}

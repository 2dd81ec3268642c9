package com.drarenex.videodownloader.utils;

import android.app.Activity;

/**
 * Answers of the download dialog and of the found-videos list.
 */
public interface IDownloadDialogEventListner {

    /**
     * OK of the download dialog: save url as fileName in the folder location with inNoOfThreads
     * download threads.
     */
    void startDownloadInitializer(String location, String fileName, String url, int inNoOfThreads);

    /**
     * "play" of a found video.
     */
    void playVideo(Activity inActivity, String url);
}

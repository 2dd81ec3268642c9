/*
 * Declares what a host screen offers to the download lists: opening a browser on a URL, handling
 * clicks, exposing the downloader service and feeding list data to the download fragment. It also
 * holds shared intent, request and tab constants.
 */
package com.drarenex.videodownloader;

import android.view.View;

import com.drarenex.videodownloader.fragments.DownloadItemFragment;
import com.drarenex.videodownloader.services.DownloaderService;

public interface MainDownloadTabbedActivity
{
    String INT_EXTRA_CUR_TAB = "INT_EXTRA_CUR_TAB";

    void startBrowserActity(String inURLToLoad);

    // Launch by notification
    String NOTIFICATION_PACKAGE_NAME = "com.drasavik.ok";
    String NOTIFICATION_CLASSNAME = "com.drasavik.ok.VPMainNavigation";

    void onClick(View view);

    DownloaderService getmDownloadService();

    void setListData(DownloadItemFragment inListener);

    int REQUEST_CODE_BROWSER_ACTIVITY = 100;

    int DOWNLOAD_FRAGMENT = 2;
}

/*
 * Per-item callbacks the service registers on each download it starts: progress, finish and pause.
 */
package com.drarenex.videodownloader.services;

import com.drarenex.videodownloader.entity.DownloadItem;

public interface IDownloadStateChangeListner {
    void onDownloadProgressChanged(DownloadItem downloadItem);

    void onDownloadFinished(DownloadItem downloadItem);

    void onDownloadpaused(DownloadItem downloadItem);
}

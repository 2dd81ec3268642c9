package com.drarenex.videodownloader.threads;

import com.drarenex.videodownloader.entity.DownloadItem;

/**
 * Callback that takes a prepared, stored DownloadItem and starts its download.
 */
public interface IDownloadFile {

    public void startDownloadService(final DownloadItem inDownloadItem);
}

package com.drarenex.videodownloader.threads;

/**
 * Single-method callback for download progress that passes no data.
 */
public interface IDownloadProgressListner {
    public void onDownloadProgress();
}

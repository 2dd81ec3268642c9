package com.drarenex.videodownloader.utils;

/**
 * Hears how DownloadInitializerThread's probe of a URL ended. The calls come on that thread.
 */
public interface HtmlLinkListner {

    /**
     * The URL is a web page, not a file.
     */
    void onHtmlLink(String inUrl);

    void onDownloadError(String inUrl);

    /**
     * The download was handed to the download service.
     */
    void onDownloadBgDownloadStarted();
}

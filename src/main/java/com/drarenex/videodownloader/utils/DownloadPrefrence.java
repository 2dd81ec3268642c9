/*
 * Reads three download settings from DownloadApplication's default preferences, each under its own
 * key constant with a fallback: at most 2 simultaneous downloads, and auto-resume and
 * notifications both on.
 */
package com.drarenex.videodownloader.utils;

import com.drarenex.videodownloader.DownloadApplication;

/**
 * Download settings, stored in the downloader's default preferences. A value never stored gives
 * the default.
 */
public class DownloadPrefrence {

    /**
     * These strings are the names the values are saved under, so renaming one leaves earlier saved
     * values unread and the getter falls back to its default.
     */
    public static final String PREF_MAX_SIMULTANEOUS_DOWNLOADS = "PREF_MAX_SIMULTANEOUS_DOWNLOADS";
    public static final String PREF_AUTO_RESUME_DOWNLOAD = "PREF_AUTO_RESUME_DOWNLOAD";
    public static final String PREF_NOTIFICATION_ENABLED = "PREF_NOTIFICATION_ENABLED";

    public static final int DEFAULT_MAX_SIMULTANEOUS_DOWNLOADS = 2;

    public static int getMaxSimultaneousDownloads() {
        return DownloadApplication.getDefaultPref().getInt(PREF_MAX_SIMULTANEOUS_DOWNLOADS, DEFAULT_MAX_SIMULTANEOUS_DOWNLOADS);
    }

    public static boolean isAutoResumeDownload() {
        return DownloadApplication.getDefaultPref().getBoolean(PREF_AUTO_RESUME_DOWNLOAD, true);
    }

    public static boolean isNotificationEnabled() {
        return DownloadApplication.getDefaultPref().getBoolean(PREF_NOTIFICATION_ENABLED, true);
    }
}

package com.drarenex.videodownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.TextView;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.entity.MediaMetaInfo;

import org.json.JSONArray;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Utility {

    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_AUDIO = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_DOCUMENT = 4;
    public static final int FILE_TYPE_ARCHIVE = 5;
    public static final int FILE_TYPE_APK = 6;

    private static final String[] SIZE_UNITS = {"KB", "MB", "GB", "TB"};

    /**
     * The number in the text, e.g. a Content-Length header; -1 for null or anything else.
     */
    public static long getLong(String inString) {
        if (inString != null) {
            try {
                return Long.parseLong(inString.trim());
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    public static int getInt(String inString, int inDefaultValue) {
        if (inString != null) {
            try {
                return Integer.parseInt(inString.trim());
            } catch (Exception ignored) {
            }
        }
        return inDefaultValue;
    }

    /**
     * 512 gives "512 B", 1536 gives "1.5 KB", 1048576 gives "1.0 MB"; a negative (unknown) size
     * gives "Unknown".
     */
    public static String formatBytes(long inBytes) {
        if (inBytes < 0)
            return "Unknown";
        if (inBytes < 1024)
            return inBytes + " B";
        double value = inBytes;
        int unit = -1;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }

    /**
     * Bytes per second as text, e.g. 1536 gives "1.5 KB/s".
     */
    public static String formatSpeed(float inBytesPerSec) {
        if (Float.isNaN(inBytesPerSec) || inBytesPerSec < 0)
            inBytesPerSec = 0;
        return formatBytes((long) inBytesPerSec) + "/s";
    }

    /**
     * Seconds left as text: 45 gives "45s left", 200 gives "3m 20s left", 3900 gives "1h 05m left".
     * A negative time gives null, which hides the text.
     */
    public static String getTimeLeftToDownload(int inSeconds) {
        if (inSeconds < 0)
            return null;
        int hours = inSeconds / 3600;
        int minutes = (inSeconds % 3600) / 60;
        int seconds = inSeconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%dh %02dm left", hours, minutes);
        if (minutes > 0)
            return String.format(Locale.US, "%dm %02ds left", minutes, seconds);
        return seconds + "s left";
    }

    /**
     * One of the FILE_TYPE_ values, from the extension of the name.
     */
    public static int getFileType(String inFileName) {
        String mimeType = LauncherUtils.findMimeType(inFileName);
        if (mimeType == null)
            return FILE_TYPE_OTHER;
        if (mimeType.startsWith("video/") || mimeType.equals("audio/x-mpegurl"))
            return FILE_TYPE_VIDEO;
        if (mimeType.startsWith("audio/"))
            return FILE_TYPE_AUDIO;
        if (mimeType.startsWith("image/"))
            return FILE_TYPE_IMAGE;
        if (mimeType.equals("application/vnd.android.package-archive"))
            return FILE_TYPE_APK;
        if (mimeType.equals("application/zip") || mimeType.equals("application/vnd.rar")
                || mimeType.equals("application/x-7z-compressed") || mimeType.equals("application/gzip"))
            return FILE_TYPE_ARCHIVE;
        if (mimeType.startsWith("text/") || mimeType.equals("application/pdf")
                || mimeType.equals("application/msword"))
            return FILE_TYPE_DOCUMENT;
        return FILE_TYPE_OTHER;
    }

    /**
     * The drawable that stands for a FILE_TYPE_ value.
     */
    public static int getIconForFileType(int inFileType) {
        switch (inFileType) {
            case FILE_TYPE_VIDEO:
                return R.drawable.ic_file_video;
            case FILE_TYPE_AUDIO:
                return R.drawable.ic_file_audio;
            case FILE_TYPE_IMAGE:
                return R.drawable.ic_file_image;
            case FILE_TYPE_DOCUMENT:
                return R.drawable.ic_file_document;
            case FILE_TYPE_ARCHIVE:
                return R.drawable.ic_file_archive;
            case FILE_TYPE_APK:
                return R.drawable.ic_file_apk;
            default:
                return R.drawable.ic_file_other;
        }
    }

    /**
     * True when the device has a network connection up or coming up; false before any context is
     * set.
     */
    public static boolean isOnline() {
        Context context = DownloadApplication.getContext();
        if (context == null)
            return false;
        try {
            return VolleyUtils.isOnline(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setText(TextView inView, String inText) {
        if (inView != null) {
            inView.setText(inText);
        }
    }

    /**
     * Null or empty text hides the view; other text shows it.
     */
    public static void setTextWithVisibility(TextView inView, String inText) {
        if (inView == null)
            return;
        if (inText == null || inText.isEmpty()) {
            inView.setVisibility(View.GONE);
        } else {
            inView.setText(inText);
            inView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A vector or plain drawable, inflated through AppCompat so vectors work on old versions.
     */
    public static Drawable getVectorDrawable(Context inContext, int inResId) {
        return AppCompatResources.getDrawable(inContext, inResId);
    }

    public static View findViewById(Activity inActivity, int inId) {
        return inActivity.findViewById(inId);
    }

    public static View findViewById(View inView, int inId) {
        return inView.findViewById(inId);
    }

    /**
     * True when any package of the list is installed. The list is the config's "apps" value: a
     * JSON array of package names, or the names separated by commas.
     */
    public static boolean checkAppsInstalled(String inApps) {
        if (inApps == null || inApps.trim().isEmpty())
            return false;
        String[] packages;
        try {
            JSONArray array = new JSONArray(inApps);
            packages = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                packages[i] = array.optString(i);
            }
        } catch (Exception e) {
            packages = inApps.split(",");
        }
        for (String packageName : packages) {
            if (checkPackageInstalled(packageName.trim()))
                return true;
        }
        return false;
    }

    public static boolean checkPackageInstalled(String inPackageName) {
        Context context = DownloadApplication.getContext();
        if (context == null || inPackageName == null || inPackageName.isEmpty())
            return false;
        try {
            context.getPackageManager().getPackageInfo(inPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True once the app has been installed for at least inHours hours, counted from the install
     * time the system keeps for the package. When that time cannot be read, the answer is false.
     */
    public static boolean isAppEligibleForFullVersion(int inHours) {
        Context context = DownloadApplication.getContext();
        if (context == null)
            return false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long installTime = info.firstInstallTime;
            if (installTime <= 0)
                return false;
            return System.currentTimeMillis() - installTime >= inHours * PlayerConfig.MILLISEC_IN_A_HOUR;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The folder to save a download into: the chosen location, or when none is given the public
     * folder for its content type (Movies, Music, Pictures, else Download).
     */
    public static String getDownloadFolder(String inContentType, String inLocation) {
        if (inLocation != null && !inLocation.trim().isEmpty())
            return inLocation;
        String folder = Environment.DIRECTORY_DOWNLOADS;
        if (inContentType != null) {
            String type = inContentType.toLowerCase(Locale.ENGLISH);
            if (type.startsWith("video/") || type.contains("mpegurl"))
                folder = Environment.DIRECTORY_MOVIES;
            else if (type.startsWith("audio/"))
                folder = Environment.DIRECTORY_MUSIC;
            else if (type.startsWith("image/"))
                folder = Environment.DIRECTORY_PICTURES;
        }
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Content type and size of what the URL serves, read from the response headers; null when the
     * URL cannot be reached or answers with an error.
     */
    public static MediaMetaInfo getMediaMetaInfo(String inUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(inUrl).openConnection();
            conn.setConnectTimeout(VolleyUtils.CONN_TIMEOUT);
            conn.setReadTimeout(VolleyUtils.CONN_TIMEOUT);
            if (conn.getResponseCode() >= 400)
                return null;
            long length = getLong(conn.getHeaderField("content-length"));
            return new MediaMetaInfo(conn.getContentType(), formatBytes(length), length);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}

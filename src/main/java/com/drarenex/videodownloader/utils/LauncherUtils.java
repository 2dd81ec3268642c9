package com.drarenex.videodownloader.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

public class LauncherUtils {

    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] types = {
                "mp4", "video/mp4", "m4v", "video/x-m4v", "mkv", "video/x-matroska",
                "webm", "video/webm", "3gp", "video/3gpp", "3g2", "video/3gpp2",
                "avi", "video/x-msvideo", "flv", "video/x-flv", "mov", "video/quicktime",
                "wmv", "video/x-ms-wmv", "mpg", "video/mpeg", "mpeg", "video/mpeg",
                "ts", "video/mp2t", "m3u8", "application/x-mpegURL", "ogv", "video/ogg",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "flac", "audio/flac", "jpg", "image/jpeg", "jpeg", "image/jpeg",
                "png", "image/png", "gif", "image/gif", "webp", "image/webp",
                "pdf", "application/pdf", "txt", "text/plain", "html", "text/html",
                "doc", "application/msword", "zip", "application/zip",
                "rar", "application/x-rar-compressed", "7z", "application/x-7z-compressed",
                "gz", "application/gzip", "apk", "application/vnd.android.package-archive"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    /**
     * The MIME type for the file name's extension, for launching a player on the file; "video/*"
     * when the extension is not known.
     */
    public static String getMimeType(String inFileName) {
        String mimeType = findMimeType(inFileName);
        return mimeType != null ? mimeType : "video/*";
    }

    /**
     * The MIME type for the file name's extension, or null when it is not known.
     */
    public static String findMimeType(String inFileName) {
        if (inFileName == null)
            return null;
        String name = inFileName;
        int queryIndex = name.indexOf('?');
        if (queryIndex >= 0)
            name = name.substring(0, queryIndex);
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex < 0 || dotIndex < name.lastIndexOf('/'))
            return null;
        String ext = name.substring(dotIndex + 1).toLowerCase(Locale.ENGLISH);
        String mimeType = MIME_TYPES.get(ext);
        if (mimeType == null && !ext.isEmpty())
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mimeType;
    }
}

package com.drarenex.videodownloader.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class LauncherUtils {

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
        return ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}

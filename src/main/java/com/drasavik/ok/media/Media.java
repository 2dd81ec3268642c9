package com.drasavik.ok.media;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class Media {

    /**
     * Lower-case extensions with their dot, as MediaUtility's filter compares them.
     */
    public static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".3g2", ".3gp", ".3gp2", ".3gpp", ".amv", ".asf", ".avi", ".divx", ".drc", ".dv",
            ".f4v", ".flv", ".gvi", ".gxf", ".m1v", ".m2t", ".m2ts", ".m2v", ".m4v", ".mkv",
            ".mov", ".mp2v", ".mp4", ".mp4v", ".mpe", ".mpeg", ".mpeg1", ".mpeg2", ".mpeg4",
            ".mpg", ".mpv2", ".mts", ".mtv", ".mxf", ".nsv", ".nuv", ".ogm", ".ogv", ".ps",
            ".rec", ".rm", ".rmvb", ".tod", ".ts", ".tts", ".vob", ".vro", ".webm", ".wm",
            ".wmv", ".wtv"));

    public static final HashSet<String> SUBTITLE_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".srt", ".ssa", ".ass", ".sub", ".idx", ".smi", ".sami", ".vtt", ".sbv", ".mpl",
            ".usf", ".jss", ".psb", ".pjs", ".rt", ".aqt"));

    /**
     * Lower-case full paths of the folders the scan skips: system sound folders and the app data
     * folders of the primary storage.
     */
    public static final HashSet<String> FOLDER_BLACKLIST = new HashSet<>();

    static {
        String[] folders = {"/alarms", "/notifications", "/ringtones", "/media/alarms",
                "/media/notifications", "/media/ringtones", "/media/audio/alarms",
                "/media/audio/notifications", "/media/audio/ringtones", "/android/data",
                "/android/obb", "/android/media"};
        String root = Environment.getExternalStorageDirectory().getPath();
        for (String folder : folders) {
            FOLDER_BLACKLIST.add((root + folder).toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * The name without its extension: "a.srt" and "a.mp4" both give "a". A name without a dot is
     * given whole.
     */
    public static String getFileName(File inFile) {
        if (inFile == null)
            return null;
        String name = inFile.getName();
        int dotIndex = name.lastIndexOf('.');
        return dotIndex > 0 ? name.substring(0, dotIndex) : name;
    }

    /**
     * The lower-case extension with its dot, or "" when there is none.
     */
    public static String getExtension(String inName) {
        int dotIndex = inName.lastIndexOf('.');
        return dotIndex >= 0 ? inName.substring(dotIndex).toLowerCase(Locale.ENGLISH) : "";
    }
}

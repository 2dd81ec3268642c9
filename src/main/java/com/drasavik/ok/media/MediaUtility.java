/*
 * Scans storage for video and playlist files, groups videos into folders by their parent
 * directory, and formats play durations. getAllVideoFiles walks each existing media root
 * breadth-first. It skips system trees, canonical paths already seen and, unless settings allow
 * them, folders holding a .nomedia file. Each video gets a subtitle path if one matches, and an
 * optional IPartialResult listener sees the list grow and can stop the scan. getVideoFiles and
 * getMediaFolders keep their last results in static fields that the getCached methods return, and
 * classifyAsFolders turns a video list into sorted MediaFolder entries.
 */
package com.drasavik.ok.media;

import android.content.Context;
import android.text.TextUtils;

import com.drasavik.ok.entity.M3UFile;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.utils.Settings;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

public class MediaUtility {
    /**
     * String keys made public for other classes; none of them is read in this file.
     */
    public static final String CUR_ITEM_POSITION = "cur_item_position";
    public static final String CUR_VIDEO_PATH = "CUR_VIDEO_PATH";
    public static final String ALL_MEDIA_ITEMS = "all_media_items";
    public static final String CUR_VIDEO_SUBTUTLE = "CUR_VIDEO_SUBTUTLE";
    public static final String IS_HW_PLAYER = "is_hw_player_used";
    /**
     * Video list from the last getVideoFiles call, which is partial and unsorted if the listener
     * stopped that scan; null before the first call.
     */
    private static ArrayList<VideoFile> smVideoList;
    /**
     * Folders from the last getMediaFolders call; getVideoFolders and getUsbVideos leave it
     * untouched.
     */
    private static ArrayList<MediaFolder> smFolderData;

    /**
     * Returns the static field itself, so callers share one list with the cache.
     */
    public static ArrayList<MediaFolder> getCachedFolderData() {
        return smFolderData;
    }

    public static ArrayList<VideoFile> getCachedVideoData() {
        return smVideoList;
    }

    /**
     * Runs a full scan and replaces the video cache with its result, even when the listener cut
     * the scan short.
     */
    public static ArrayList<VideoFile> getVideoFiles(Context inContext, IPartialResult inListner) {
        ArrayList<VideoFile> libraryItems = getAllVideoFiles(inContext, inListner);
        smVideoList = libraryItems;
        return libraryItems;

    }

    /**
     * Scans, caches the videos, then groups them into folders and caches those too, so each call
     * replaces both caches.
     */
    public static ArrayList<MediaFolder> getMediaFolders(Context inContext, IPartialResult inListner) {
        ArrayList<VideoFile> allVideoFiles = getVideoFiles(inContext, inListner);
        ArrayList<MediaFolder> folderData = null;
        if (allVideoFiles != null) {
            folderData = classifyAsFolders(allVideoFiles);
            smFolderData = folderData;
        }
        return folderData;
    }

    /**
     * Groups a given list without scanning or touching either cache; a null list gives null.
     */
    public static ArrayList<MediaFolder> getVideoFolders(ArrayList<VideoFile> inVideoFiles) {
        ArrayList<MediaFolder> folderData = null;
        if (inVideoFiles != null) {
            folderData = classifyAsFolders(inVideoFiles);
        }
        return folderData;
    }

    /**
     * Runs a fresh scan that is not cached and keeps only the folders of files whose paths mention
     * usb.
     */
    public static ArrayList<MediaFolder> getUsbFiles(Context activity, IPartialResult inPartialResultListner) {
        ArrayList<VideoFile> allVideoFiles = getAllVideoFiles(activity, inPartialResultListner);
        return getUsbVideos(allVideoFiles);
    }

    private static ArrayList<VideoFile> filterUsbFiles(ArrayList<VideoFile> inAllVideoFiles) {
        ArrayList<VideoFile> usbVideoFiles = new ArrayList<>();
        for (int i = 0; i < inAllVideoFiles.size(); i++) {
            VideoFile videoFile = inAllVideoFiles.get(i);
            // Case-insensitive substring test on the whole path, so both /storage/USB1/a.mp4 and
            // /sdcard/myusbclips/b.mp4 are kept.
            String newPath = videoFile.getPath().toLowerCase();
            if (newPath.contains("usb")) {
                usbVideoFiles.add(videoFile);
            }
        }
        return usbVideoFiles;
    }

    /**
     * No matching file gives an empty folder list rather than null.
     */
    public static ArrayList<MediaFolder> getUsbVideos(ArrayList<VideoFile> inAllVideoFiles) {
        ArrayList<VideoFile> videoFiles = filterUsbFiles(inAllVideoFiles);
        return videoFiles != null ? classifyAsFolders(videoFiles) : null;
    }

    /**
     * Builds one MediaFolder per folder label, which is the last segment of each file's parent
     * path. An existing folder is found through MediaFolder equality. The folders are then sorted
     * by the current sort setting, and the videos inside each folder keep their input order.
     */
    private static ArrayList<MediaFolder> classifyAsFolders(ArrayList<VideoFile> inAllVideoFiles) {
        ArrayList<MediaFolder> videoFolderList = new ArrayList<>();
        if (inAllVideoFiles != null) {
            for (int i = 0; i < inAllVideoFiles.size(); i++) {
                VideoFile file = inAllVideoFiles.get(i);
                String parent = file.getParent();
                if (TextUtils.isEmpty(parent)) {
                    addFileToFolder(videoFolderList, "Video Files", file);
                } else {
                    // Reduce the parent path to its last segment, e.g. /sdcard/Movies becomes
                    // Movies.
                    parent = getFileName(parent);
                    addFileToFolder(videoFolderList, parent, file);
                }
            }

            Collections.sort(videoFolderList, new MediaFolderComparer());
        }else{
            videoFolderList = null;
        }


        return videoFolderList;
    }

    /**
     * Breadth-first walk: only the roots from Util.getMediaDirectories that exist are queued,
     * subdirectories are pushed on the end, and the next directory is always taken from the front.
     */
    private static ArrayList<VideoFile> getAllVideoFiles(Context inContext, IPartialResult inPartialResultListner) {
        Stack<File> directories = new Stack<>();
        HashSet<String> directoriesScanned = new HashSet<>();
        List<File> media = new ArrayList<File>();
        String[] storageDirs = Util.getMediaDirectories(inContext);
        for (String dir : storageDirs) {
            File f1 = new File(dir);
            if (f1.exists()) {
                media.add(f1);
            }
        }
        directories.addAll(media);
        MediaItemFilter mediaFileFilter = new MediaItemFilter();
        SubTitleFilters subTitleFilters = new SubTitleFilters();
        ArrayList<VideoFile> mediaToScan = new ArrayList<>();

        while (!directories.isEmpty()) {

            // firstElement together with remove(0) takes the oldest entry, so the Stack is used as
            // a first-in first-out queue.
            File dir = directories.firstElement();
            directories.remove(0);

            String dirPath = dir.getAbsolutePath();
            // Virtual system trees are skipped, tested on the absolute path before it is resolved.
            if (dirPath.startsWith("/proc/") || dirPath.startsWith("/sys/")
                    || dirPath.startsWith("/dev/"))
                continue;

            try {
                // Resolving links makes a directory reached by two paths, or by a link loop, map
                // to one key so it is scanned once; if resolving fails the absolute path is used.
                dirPath = dir.getCanonicalPath();
            } catch (IOException e1) {
            }

            if (!directoriesScanned.contains(dirPath)) {
                directoriesScanned.add(dirPath);
                // The directory is dropped before listing, so its subdirectories are never queued
                // and the whole tree under a .nomedia marker is hidden.
                if (new File(dirPath + "/.nomedia").exists()
                        && !Settings.isIncludeNoMedia())
                    continue;

                // An exception while listing or reading this directory drops the rest of its
                // entries, and the walk goes on with the next directory.
                try {

                    // The filter keeps non-hidden, non-blacklisted directories and files with a
                    // known video extension.
                    File[] f = dir.listFiles(mediaFileFilter);

                    // listFiles gives null when the directory cannot be read.
                    if (f != null) {

                        for (File file : f) {

                            if (file.isFile()) {

                                // The parent directory is listed again for each video to find its
                                // subtitle.
                                File subTitleFile = getSubtitle(file, subTitleFilters);
                                String subTitleStrPath = null;
                                if (subTitleFile != null) {
                                    subTitleStrPath = subTitleFile.getPath();
                                }
                                // Stores name, path, parent path, subtitle path or null, size in
                                // bytes and modification time.
                                mediaToScan.add(new VideoFile(file.getName(), file.getPath(), file.getParent(), subTitleStrPath, file.length(), file.lastModified()));

                                // The listener gets the same list object after every video is
                                // added, not a copy.
                                if (inPartialResultListner != null) {
                                    // The listener asked to stop: hand back what was found so far, unsorted
                                    if (!inPartialResultListner.onVideoObtained(mediaToScan)) {
                                        return mediaToScan;
                                    }
                                }

                            } else if (file.isDirectory())
                                directories.push(file);

                        }
                    }

                } catch (Exception ignored) {
                }

            }
        }
        // Only a completed scan is sorted: by parent path, then by the sort setting within each
        // parent.
        Collections.sort(mediaToScan, new MediaFileComparer());
        return mediaToScan;

    }


    /**
     * Same breadth-first walk as getAllVideoFiles, collecting playlists newest first.
     */
    public static ArrayList<M3UFile> getAllM3UFiles(Context inContext) {
        Stack<File> directories = new Stack<>();
        HashSet<String> directoriesScanned = new HashSet<>();
        List<File> media = new ArrayList<File>();
        String[] storageDirs = Util.getMediaDirectories(inContext);
        for (String dir : storageDirs) {
            File f1 = new File(dir);
            if (f1.exists()) {
                media.add(f1);
            }
        }
        directories.addAll(media);
        M3UItemFilter mediaFileFilter = new M3UItemFilter();
        ArrayList<M3UFile> mediaToScan = new ArrayList<>();
        while (!directories.isEmpty()) {

            File dir = directories.firstElement();
            directories.remove(0);

            String dirPath = dir.getAbsolutePath();
            if (dirPath.startsWith("/proc/") || dirPath.startsWith("/sys/")
                    || dirPath.startsWith("/dev/"))
                continue;

            try {
                dirPath = dir.getCanonicalPath();
            } catch (IOException e1) {
            }

            if (!directoriesScanned.contains(dirPath)) {
                directoriesScanned.add(dirPath);
                if (new File(dirPath + "/.nomedia").exists()
                        && !Settings.isIncludeNoMedia())
                    continue;

                try {

                    File[] f = dir.listFiles(mediaFileFilter);

                    if (f != null) {

                        for (File file : f) {

                            if (file.isFile()) {
                                // A playlist entry holds only its name, path and modification
                                // time.
                                mediaToScan.add(new M3UFile(file.getName(), file.getPath(), file.lastModified()));
                            } else if (file.isDirectory())
                                directories.push(file);

                        }
                    }

                } catch (Exception ignored) {
                }

            }
        }
        // Newest playlists first.
        Collections.sort(mediaToScan, new M3UFileSorter());
        return mediaToScan;
    }

    /**
     * If the video's directory holds exactly one subtitle file, every video there is paired with
     * it. If it holds several, the first whose name from Media.getFileName matches the video's
     * name, ignoring case, is chosen. No match or any exception gives null.
     */
    private static File getSubtitle(File file, SubTitleFilters subTitleFilters) {

        try {
            File parent = file.getParentFile();
            if (parent != null && parent.isDirectory()) {
                File[] subTitls = parent.listFiles(subTitleFilters);
                if (subTitls != null) {
                    // E.g. a.mp4 and b.mp4 next to a single subs.srt both get subs.srt.
                    if (subTitls.length == 1) {
                        return subTitls[0];
                    } else {

                        for (int i = 0; i < subTitls.length; i++) {
                            File subTitleFile = subTitls[i];
                            String subTitleFileName = Media.getFileName(subTitleFile);
                            String mediaFileName = Media.getFileName(file);
                            if (subTitleFileName != null && mediaFileName != null && subTitleFileName.equalsIgnoreCase(mediaFileName)) {
                                return subTitleFile;
                            }
                        }
                    }

                }
            }

        } catch (Exception ignored) {
        }
        return null;
    }


    /**
     * Returns the text after the last slash, so /sdcard/Movies gives Movies and /sdcard/ gives an
     * empty string; a path with no slash or only a leading one, such as /Movies, gives Video
     * Files.
     */
    private static String getFileName(String parent) {
        try {
            int lastIndexOfSlash = parent.lastIndexOf("/");
            if (lastIndexOfSlash > 0) {
                return parent.substring(lastIndexOfSlash + 1, parent.length());
            }
        } catch (Exception ignored) {
        }

        return "Video Files";
    }


    /**
     * Builds one folder per map entry, dated by its first video's parent directory, in the
     * HashMap's iteration order.
     */
    private static ArrayList<MediaFolder> getFilesInFolder(HashMap<String, ArrayList<VideoFile>> videoFolderList) {
        ArrayList<MediaFolder> mediaFolderList = new ArrayList<>();
        Set<String> keySet = videoFolderList.keySet();
        for (String key : keySet) {
            ArrayList<VideoFile> list = videoFolderList.get(key);
            mediaFolderList.add(new MediaFolder(key, list, getLastModifiedDate(list)));
        }

        return mediaFolderList;
    }


    /**
     * Adds the file to the folder found by equality with a probe made from the label and the date
     * of the file's parent directory, and refreshes that folder's count. If no folder is found, or
     * the found one has no list, a new single-video folder is appended. A folder keeps the date of
     * its first video's directory.
     */
    private static void addFileToFolder(ArrayList<MediaFolder> videoFolderList, String parent, VideoFile file) {
        // Reads the parent directory's timestamp from disk for every file.
        long lastModified = getLastModifiedDate(file.getParent());
        int index = videoFolderList.indexOf(new MediaFolder(parent, null, lastModified));
        if (index > -1) {
            MediaFolder parentList = videoFolderList.get(index);
            if (parentList != null && parentList.getVideoList() != null) {
                parentList.getVideoList().add(file);
                parentList.setNoOfVideos();
            } else {
                ArrayList<VideoFile> value = new ArrayList<>();
                value.add(file);
                videoFolderList.add(new MediaFolder(parent, value, lastModified));
            }
        } else {
            ArrayList<VideoFile> value = new ArrayList<>();
            value.add(file);
            videoFolderList.add(new MediaFolder(parent, value, lastModified));
        }
    }

    /**
     * File.lastModified gives 0 for a missing or unreadable path, and an exception, e.g. from a
     * null path, also leaves 0.
     */
    private static long getLastModifiedDate(String filePath) {
        long lastModifed = 0;
        try {
            File file = new File(filePath);
            lastModifed = file.lastModified();
        } catch (Exception ignored) {
        }
        return lastModifed;
    }

    /**
     * Dates a folder by its first video's parent directory; a null or empty list gives 0.
     */
    private static long getLastModifiedDate(ArrayList<VideoFile> list) {
        try {
            if (list != null && list.size() > 0) {
                VideoFile firstVideo = list.get(0);
                return getLastModifiedDate(firstVideo.getParent());
            }
        } catch (Exception ignored) {
        }
        return 0;
    }


    /**
     * Clock format, e.g. 3725000 ms gives 1:02:05 and 65000 gives 1:05.
     */
    public static String millisToString(long millis) {
        return millisToString(millis, false);
    }

    private static String millisToString(long millis, boolean text) {
        // The sign is kept apart and the magnitude formatted, so -65000 gives -1:05.
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        // Whole seconds only. Tracing 3725000: 3725 s, sec 5, 62 min gives min 2, and 1 hour.
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        DecimalFormat format = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        // Pads minutes and seconds after the leading field to two digits; the US locale fixes
        // ASCII digits.
        format.applyPattern("00");
        String time;
        if (text) {
            // millis now holds whole hours, so the hour field appears only when it is nonzero; in
            // text mode 3725000 gives 1h02min, 65000 gives 1min and 5000 gives 5s.
            if (millis > 0)
                time = (negative ? "-" : "") + hours + "h"
                        + format.format(min) + "min";
            else if (min > 0)
                time = (negative ? "-" : "") + min + "min";
            else
                time = (negative ? "-" : "") + sec + "s";

        } else {
            if (millis > 0)
                time = (negative ? "-" : "") + hours + ":"
                        + format.format(min) + ":" + format.format(sec);
            else
                time = (negative ? "-" : "") + min + ":"
                        + format.format(sec);
        }
        return time;
    }

    private static class MediaItemFilter implements FileFilter {
        public boolean accept(File f) {
            // Hidden entries are rejected, whether files or directories.
            if (f.isHidden())
                return false;

            // Folders that are not blacklisted are always scanned
            if (f.isDirectory() && !(Media.FOLDER_BLACKLIST
                    .contains(f.getPath().toLowerCase(Locale.ENGLISH))))
                return true;

            // The extension keeps its dot, so Clip.MP4 is looked up as .mp4, and a name with no
            // dot is rejected.
            String fileName = f.getName().toLowerCase(Locale.ENGLISH);
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex == -1)
                return false;
            String fileExt = fileName.substring(dotIndex);
            return Media.VIDEO_EXTENSIONS.contains(fileExt);
        }
    }

}

/*
 * Keeps in-memory resume positions keyed by video path. setMediaPosition stores the position for
 * the item at an index in a folder when the resume setting is on, and getResumePos reads it back.
 * getResumePos returns PlayerActivity.NO_RESUME_POS if the setting is off, nothing is stored or
 * the lookup fails. resetResumePos and removeResumePos forget an entry. The map is static, created
 * on first store, and this code does not persist it.
 */
package com.drasavik.ok.media;

import com.drasavik.ok.PlayerActivity;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoCacheUtils {
    /**
     * Public shared slot, neither read nor written in this file.
     */
    public static MediaFolder smCurMediaItem;
    /**
     * Null until the first store, which is why every reader checks it.
     */
    public static HashMap<String, Long> mVideoResumePos;

    public static void setMediaPosition(MediaFolder inCurVideoFolder, int inResumeWindow, long inResumePosition) {
        try {
            if (Settings.isResumeLastPlayed() && inCurVideoFolder != null) {
                ArrayList<VideoFile> videoList = inCurVideoFolder.getVideoList();
                // A negative index passes this check but throws in get, and the catch swallows it,
                // so nothing is stored.
                if (videoList != null && inResumeWindow < videoList.size()) {
                    VideoFile vidoItem = videoList.get(inResumeWindow);
                    String path = vidoItem.getPath();
                    putResumePos(path, inResumePosition);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void putResumePos(String path, long inResumePosition) {
        try {
            if (mVideoResumePos == null) {
                mVideoResumePos = new HashMap<>();
            }

            mVideoResumePos.put(path, inResumePosition);
        } catch (Exception ignored) {
        }
    }

    private static long getResumePos(String path) {
        // A stored position is ignored while the resume setting is off.
        if (Settings.isResumeLastPlayed()) {
            if (mVideoResumePos != null) {
                Long resumePos = mVideoResumePos.get(path);
                if (resumePos != null) {
                    return resumePos;
                }
            }
        }
        // No stored position
        return PlayerActivity.NO_RESUME_POS;
    }

    /**
     * A null list or an out-of-range index is caught and also yields NO_RESUME_POS.
     */
    public static long getResumePos(ArrayList<VideoFile> videoList, int curPostion) {
        try {
            if (Settings.isResumeLastPlayed()) {

                VideoFile videoItem = videoList.get(curPostion);
                return getResumePos(videoItem.getPath());
            }
        } catch (Exception ignored) {
        }
        return PlayerActivity.NO_RESUME_POS;
    }

    /**
     * Same index lookup as setMediaPosition, but it removes the entry whatever the resume setting
     * is.
     */
    public static void resetResumePos(MediaFolder inCurVideoFolder, int inResumeWindow) {
        if (inCurVideoFolder != null) {
            try {
                ArrayList<VideoFile> videoList = inCurVideoFolder.getVideoList();
                if (videoList != null && inResumeWindow < videoList.size()) {
                    VideoFile vidoItem = videoList.get(inResumeWindow);
                    removeResumePos(vidoItem.getPath());
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void removeResumePos(String path) {
        try {
            if (mVideoResumePos != null) {
                mVideoResumePos.remove(path);
            }
        } catch (Exception ignored) {
        }
    }
}

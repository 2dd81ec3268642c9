package com.drasavik.ok.media;

import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.utils.Settings;

import java.util.Comparator;

class MediaFolderComparer implements Comparator<MediaFolder> {
    @Override
    public int compare(MediaFolder lhs, MediaFolder rhs) {
        int sortResult = 0;
        try {
            // Same codes as for videos, except the length sorts compare video counts and names
            // ignore case. An exception, such as from a null name, leaves the pair equal (0).
            int sortOrder = Settings.getSortType();
            if (sortOrder == Settings.SORT_BY_DATE)
                sortResult = Util.compareLong(lhs.getLastModified(), rhs.getLastModified());
            else if (sortOrder == Settings.SORT_BY_DATE_DESC)
                sortResult = Util.compareLong(rhs.getLastModified(), lhs.getLastModified());
            else if (sortOrder == Settings.SORT_BY_LEN)
                sortResult = Util.compareInt(lhs.getNoOfVideos(), rhs.getNoOfVideos());
            else if (sortOrder == Settings.SORT_BY_LEN_DESC)
                sortResult = Util.compareInt(rhs.getNoOfVideos(), lhs.getNoOfVideos());
            else if (sortOrder == Settings.SORT_BY_NAME_DESC)
                sortResult = rhs.getVideoFolderName().compareToIgnoreCase(lhs.getVideoFolderName());
            else
                sortResult = lhs.getVideoFolderName().compareToIgnoreCase(rhs.getVideoFolderName());
        } catch (Exception ignored) {
        }
        return sortResult;
    }
}

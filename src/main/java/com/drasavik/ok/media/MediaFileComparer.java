package com.drasavik.ok.media;

import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.utils.Settings;

import java.util.Comparator;

public class MediaFileComparer implements Comparator<VideoFile> {
    @Override
    public int compare(VideoFile lhs, VideoFile rhs) {
        int sortResult = 0;
        try {
            // Groups videos by parent path first, so the sort setting only orders files within one
            // folder.
            if (!lhs.getParent().equalsIgnoreCase(rhs.getParent())) {
                sortResult = lhs.getParent().compareTo(rhs.getParent());
            } else {
                int sortOrder = Settings.getSortType();
                // 1014/1015 order by last-modified and 1012/1013 by size, the second of each pair
                // reversed. 1011 is name descending and any other code is name ascending,
                // case-sensitive.
                if (sortOrder == 1014)
                    sortResult = Util.compareLong(lhs.getLastModifed(),
                            rhs.getLastModifed());
                else if (sortOrder == 1015)
                    sortResult = Util.compareLong(rhs.getLastModifed(),
                            lhs.getLastModifed());
                else if (sortOrder == 1012)
                    sortResult = Util.compareLong(lhs.getSize(), rhs.getSize());
                else if (sortOrder == 1013)
                    sortResult = Util.compareLong(rhs.getSize(), lhs.getSize());
                else if (sortOrder == 1011)
                    sortResult = rhs.getName().compareTo(lhs.getName());
                else
                    sortResult = lhs.getName().compareTo(rhs.getName());
            }
        } catch (Exception ignored) {
        }
        return sortResult;
    }
}

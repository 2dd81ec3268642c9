/*
 * Orders videos first by parent directory path, then by the sort code from Settings within one
 * directory, so the files of one folder stay next to each other.
 */
package com.drasavik.ok.media;

import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.utils.Settings;

import java.util.Comparator;

public class MediaFileComparer implements Comparator<VideoFile> {
    @Override
    public int compare(VideoFile lhs, VideoFile rhs) {
        int sortResult = 0;
        try {
            // Parents that differ only in case count as one directory and fall through to the
            // in-folder sort; other parents compare case-sensitively, so /x/Zoo sorts before
            // /x/abc because uppercase letters come first.
            if (!lhs.getParent().equalsIgnoreCase(rhs.getParent())) {
                sortResult = lhs.getParent().compareTo(rhs.getParent());
            } else {
                int sortOrder = Settings.getSortType();
                // The date and length sorts order by last-modified and by size, the _DESC ones
                // reversed. SORT_BY_NAME_DESC is name descending and any other code is name
                // ascending, case-sensitive.
                if (sortOrder == Settings.SORT_BY_DATE)
                    sortResult = Util.compareLong(lhs.getLastModifed(),
                            rhs.getLastModifed());
                else if (sortOrder == Settings.SORT_BY_DATE_DESC)
                    sortResult = Util.compareLong(rhs.getLastModifed(),
                            lhs.getLastModifed());
                else if (sortOrder == Settings.SORT_BY_LEN)
                    sortResult = Util.compareLong(lhs.getSize(), rhs.getSize());
                else if (sortOrder == Settings.SORT_BY_LEN_DESC)
                    sortResult = Util.compareLong(rhs.getSize(), lhs.getSize());
                else if (sortOrder == Settings.SORT_BY_NAME_DESC)
                    sortResult = rhs.getName().compareTo(lhs.getName());
                else
                    sortResult = lhs.getName().compareTo(rhs.getName());
            }
        } catch (Exception ignored) {
        }
        // Any exception, such as from a null parent or name, leaves the pair equal at 0.
        return sortResult;
    }
}

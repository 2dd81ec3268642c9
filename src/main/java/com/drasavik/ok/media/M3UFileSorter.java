package com.drasavik.ok.media;

import com.drasavik.ok.entity.M3UFile;

import java.util.Comparator;

public class M3UFileSorter implements Comparator<M3UFile> {
    @Override
    public int compare(M3UFile lhs, M3UFile rhs) {
        int sortResult = 0;
        try {
            // Newest first: a larger last-modified time sorts earlier, equal times give 0. Any
            // exception leaves the result 0.
            sortResult = Util.compareLong(rhs.getLastModified(), lhs.getLastModified());
        } catch (Exception ignored) {
        }
        return sortResult;
    }
}

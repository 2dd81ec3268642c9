/*
 * Lets a file listing keep only plain, non-hidden files whose extension is in Media's subtitle
 * extension set.
 */
package com.drasavik.ok.media;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts visible subtitle files only.
 */
public class SubTitleFilters implements FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isFile() && !f.isHidden()
                && Media.SUBTITLE_EXTENSIONS.contains(Media.getExtension(f.getName()));
    }
}

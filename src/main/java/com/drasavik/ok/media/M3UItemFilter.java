package com.drasavik.ok.media;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts visible folders that are not blacklisted, to walk into, and .m3u / .m3u8 play lists.
 */
public class M3UItemFilter implements FileFilter {

    @Override
    public boolean accept(File f) {
        if (f.isHidden())
            return false;
        if (f.isDirectory())
            return !Media.FOLDER_BLACKLIST.contains(f.getPath().toLowerCase(Locale.ENGLISH));
        String ext = Media.getExtension(f.getName());
        return ext.equals(".m3u") || ext.equals(".m3u8");
    }
}

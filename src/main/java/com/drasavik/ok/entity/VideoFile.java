/*
 * Holds one video file's name, path, parent folder, subtitle path, byte size and modification
 * time, and formats a readable size string from the byte count once, at construction. Two
 * instances are equal when both paths are non-null and match ignoring case; otherwise an instance
 * equals only itself.
 */
package com.drasavik.ok.entity;

import com.drarenex.videodownloader.utils.Utility;

import java.io.Serializable;

/**
 * Serializable value for one video file. The path is the only field equals and hashCode use.
 */
public class VideoFile implements Serializable{


    private  String mName;
    private  String mPath;
    private  String mParent;
    private  String mSubTitlePath;

    private final long mSize;
    private final String mSizeInStr;
    private final long mLastModifed;

    public VideoFile(String inName,String inPath,String inParent , String subTitleStrPath, long size, long lastModified) {
        mName=inName;
        mPath=inPath;
        mParent=inParent;
        mSubTitlePath=subTitleStrPath;

        mSize = size;
        // Formatted once here, so getSizeInStr always returns this cached text for the size given
        // at construction.
        mSizeInStr=Utility.formatBytes(mSize);
        mLastModifed = lastModified;

    }

    public String getSizeInStr() {
        return mSizeInStr;
    }

    public long getSize() {
        return mSize;
    }

    public long getLastModifed() {
        return mLastModifed;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public String getParent() {
        return mParent;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof VideoFile){
            VideoFile obj = (VideoFile) o;
            // Both paths must be non-null; if either is null or the paths differ, the fallback is
            // Object identity, so a file with no path equals only itself.
            if(obj.mPath!=null && mPath!=null
                    && obj.mPath.equalsIgnoreCase(mPath)){
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds case letter by letter as equalsIgnoreCase does, so files equal above hash alike.
        if (mPath == null) {
            // With no path, equality is identity only, so the identity hash keeps equal objects
            // hashing alike.
            return super.hashCode();
        }
        int hash = 0;
        for (int i = 0; i < mPath.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(mPath.charAt(i)));
        }
        return hash;
    }
}

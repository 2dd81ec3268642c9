/*
 * Immutable holder for five pieces of video metadata, all kept as ready-made text and set once in
 * the constructor, with no parsing or validation.
 */
package com.drasavik.ok.entity;

public class VideoMetaData {
    private final String mVideoDuration;
    private final String mTitle;
    private final String mMimeType;
    private final String mVideoDimension;
    /**
     * Size is stored as text here, unlike VideoFile, which keeps bytes as a long and derives its
     * text.
     */
    private final String mFileSize;

    public VideoMetaData(String inVideoDuration, String inTitle, String inMimeType, String inVideoDimension, String inFileSize) {
        mVideoDuration = inVideoDuration;
        mTitle = inTitle;
        mMimeType = inMimeType;
        mVideoDimension = inVideoDimension;
        mFileSize = inFileSize;
    }

    public String getVideoDuration() {
        return mVideoDuration;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getVideoDimension() {
        return mVideoDimension;
    }

    public String getFileSize() {
        return mFileSize;
    }
}

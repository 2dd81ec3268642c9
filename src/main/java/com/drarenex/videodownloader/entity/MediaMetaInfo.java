/*
 * Immutable holder for a media item's content type, its size in bytes and the size as text.
 */
package com.drarenex.videodownloader.entity;

public class MediaMetaInfo {
	/**
	 * No check is made that the text matches the byte count.
	 */
	public MediaMetaInfo(String contentType,String inSizeInString,long length) {
		mContentType = contentType;
		mStrSize = inSizeInString;
		mSize = length;
	}
	private final String mContentType;
	private final String mStrSize;
	public String getmContentType() {
		return mContentType;
	}
	public long getmSize() {
		return mSize;
	}
	public String getmStrSize() {
		return mStrSize;
	}
	private final long mSize;
}

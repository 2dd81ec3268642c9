/*
 * A named video URL together with display text for its size.
 */
package com.drarenex.videodownloader.entity;

import com.drarenex.videodownloader.utils.Utility;

public class EmbededVideoUrl {
	private String mUrl;
	private String mName;
	private String mSizeStr;
	private MediaMetaInfo mMediaInfo;
	
	public EmbededVideoUrl(String inUrl, String inName) {
		mUrl = inUrl;
		mName = inName;
	}

	public String getmName() {
		return mName;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setSize(long size) {
		mSizeStr = Utility.formatBytes(size);
	}

	public String getmSizeStr() {
		return mSizeStr;
	}

	/**
	 * Takes the size text from the metadata. Whichever of setSize and setMediaInfo runs last sets
	 * mSizeStr, and a null argument throws NullPointerException.
	 */
	public void setMediaInfo(MediaMetaInfo inMediaInfo) {
		mMediaInfo = inMediaInfo;
		mSizeStr = inMediaInfo.getmStrSize();
	}
	
	
}

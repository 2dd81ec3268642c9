/*
 * One numbered block of a file being downloaded, with its start and end offsets and a running
 * count of bytes received. It is Serializable so it can be stored.
 */
package com.drarenex.videodownloader.entity;

import java.io.Serializable;

/**
 * Represents entry in download at a time.
 */
@SuppressWarnings("serial")
public class DownloadInfo implements Serializable{
	public int mInBlockNo;
	public long mStart;
	public long mEnd;
	public long mDownloadedSize;
	
	public DownloadInfo(int inBlockNo,long mStart,long mEnd){
		
		mInBlockNo=inBlockNo;
		this.mStart = mStart;
		this.mEnd = mEnd;
		mDownloadedSize = 0;
	}
	
	/**
	 * Adds to the count as given; there is no check against the block's start and end.
	 */
	public void addProgress(long value) {
		mDownloadedSize = mDownloadedSize + value;
	}
}

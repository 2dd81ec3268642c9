/*
 * Groups one folder's video list with values derived from it: the parent path taken from the first
 * video, the count, a "N Video" or "N Videos" label, and a thumbnail path from the first video
 * that has a path. The constructor computes all of these. setVideoList recomputes the count and
 * label, but the thumbnail keeps its first value and the parent is only filled while still null.
 * equals compares folder name and parent.
 */
package com.drasavik.ok.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaFolder implements Serializable
{
	private String mParent;
	private String mVideoFolderName;
	private int mNoOfVideos;
	private final long mLastModified;
	private ArrayList<VideoFile> mVideoList;
	private String mNoOfVideosTxt;
	private String mThumbPath;

	/**
	 * Equal when both names are non-null and match, and when both parents are known they must
	 * match too; if either parent is null, the name alone decides. Every other case falls back to
	 * identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof MediaFolder) {
				MediaFolder folder = (MediaFolder) o;
				if (folder.getVideoFolderName() != null && mVideoFolderName != null && folder.getVideoFolderName().equals(mVideoFolderName)) 
				{
					if (folder.getParent() != null && mParent != null) 
					{
						return folder.getParent().equals(mParent);
					}
					return true;
				}
			}
		} catch (Exception e) {
		}
		return super.equals(o);
	}

	public MediaFolder(String inFolderName, ArrayList<VideoFile> inVideoList, long inLastModified)
	{
		mVideoFolderName = inFolderName;
		mVideoList = inVideoList;
		// Computed only here; a later setVideoList does not change the thumbnail.
		mThumbPath=getFirstVideoPath(mVideoList);
		mLastModified = inLastModified;
		setNoOfVideos();
	}

	public ArrayList<VideoFile> getVideoList() {
		return mVideoList;	}

	public void setVideoList(ArrayList<VideoFile> inVideoList) {
		if (inVideoList != null) {
			mVideoList = inVideoList;
			getNoOfVideosTxt(true);
			setNoOfVideos();
		}
	}

	public String getThumbPath(){
		return mThumbPath;
	}
	public String getVideoFolderName() {
		return mVideoFolderName;	}


	public String getParent() {
		return mParent;	}

	public long getLastModified() {
		return mLastModified;	}

	public int getNoOfVideos() {
		return mNoOfVideos;	}

	/**
	 * Returns the cached label, rebuilding it when it is missing and a list exists, or whenever
	 * inForce is true. Example: size 1 gives "1 Video", size 3 gives "3 Videos" and size 0 gives
	 * "0 Videos".
	 */
	public String getNoOfVideosTxt(boolean inForce) {
		if ((mNoOfVideosTxt == null && mVideoList != null) || inForce) {
			mNoOfVideos = mVideoList.size();
			if (mNoOfVideos == 1) {
				mNoOfVideosTxt = mNoOfVideos + " Video";
			} else {
				mNoOfVideosTxt = mNoOfVideos + " Videos";
			}
		}

		return mNoOfVideosTxt;	}

	public void setNoOfVideos() {

		try {
			// The parent is taken once, from the first video, and is never overwritten afterwards.
			if (mParent == null && mVideoList != null && mVideoList.size() > 0) {
				mParent = mVideoList.get(0).getParent();
			}

			// With a null or empty list the previous count and label remain as they were.
			if (mVideoList != null && mVideoList.size() > 0) {
				mNoOfVideos = mVideoList.size();
				if (mNoOfVideos == 1) {
					mNoOfVideosTxt = mNoOfVideos + " Video";
				} else {
					mNoOfVideosTxt = mNoOfVideos + " Videos";
				}
			}
		} catch (Exception e) {
		}

	}


	/**
	 * Returns the path of the first non-null entry with a non-null path, skipping earlier null
	 * entries, or null when none qualifies.
	 */
	private String getFirstVideoPath(ArrayList<VideoFile> inVideos)
	{
		String videoPath =null;
		if (inVideos != null) {
			for (int i = 0; i < inVideos.size(); i++) 
			{
				VideoFile curVideoFile = inVideos.get(i);
				if (curVideoFile != null && curVideoFile.getPath()!=null) 
				{
					videoPath = curVideoFile.getPath();
					break;
				}
			}
		}
		return videoPath;
	}
}

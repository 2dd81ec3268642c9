/*
 * Holds one favourite or history row: an int id, name, thumbnail url, url, insertion time in
 * milliseconds and subtitle path. Instances come either from database cursors or from a VideoFile
 * through getFavItem, and no setters exist.
 */
package com.drasavik.ok.entity;

public class FavourateInfo {
	private int mId;
	private String mName, mThumbUrl, mUrl,mSubTitlepath;
	private long mInsertedTime;

	public FavourateInfo(int inId, String inName, String inThumbUrl,
			String inUrl, long inInsertedTime,String inSubTitlepath) {
		mId = inId;
		mName = inName;
		mThumbUrl = inThumbUrl;
		mUrl = inUrl;
		mInsertedTime = inInsertedTime;
		mSubTitlepath = inSubTitlepath;
	}

	/**
	 * The id is the hash of the path, so the same path always yields the same id and re-adding
	 * refreshes the stored row instead of inserting another. Different paths with equal hashes
	 * share a row. The path is used as both thumb url and url, and the time is the current clock.
	 * Any exception, such as a null item or path, returns null.
	 */
	public static FavourateInfo getFavItem(VideoFile curItem)
	{
		FavourateInfo favItem = null;
		try 
		{
			favItem = new FavourateInfo(curItem.getPath().hashCode(), 
					curItem.getName(), 
					curItem.getPath(), 
					curItem.getPath(), 
					System.currentTimeMillis(),
					curItem.getSubTitlePath());
		} 
		catch (Exception e) {
		}
		return favItem; 
	}


	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public long getInsertedTime() {
		return mInsertedTime;
	}
	public String getSubTitlePath()
	{
		return mSubTitlepath;
	}
}

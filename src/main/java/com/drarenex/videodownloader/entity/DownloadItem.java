package com.drarenex.videodownloader.entity;

import android.annotation.SuppressLint;
import android.support.v4.app.NotificationCompat;

import com.drarenex.videodownloader.services.IDownloadStateChangeListner;
import com.drarenex.videodownloader.sqlite.DownloadDBHelper;
import com.drarenex.videodownloader.sqlite.SQLliteUtils;
import com.drarenex.videodownloader.threads.DownloadFileAtOnceRunnable;
import com.drarenex.videodownloader.threads.DownloadRunnable;
import com.drarenex.videodownloader.threads.IDownloadProgressListner;
import com.drarenex.videodownloader.utils.DownloadPrefrence;
import com.drarenex.videodownloader.utils.NotificationUtils;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedList;

/** Holds all the information about the file to be download */
public class DownloadItem {
	private static final String DOWNLOADING = "загрузка";
	public static final String WAITING = "ждущий...";
	private static final String PAUSED = "Приостановлена";
	private static final String FINISHED = "Законченный";
	private static final String AUTO_PAUSE ="Автоматическая пауза";
	private static final String PLEASE_WAIT ="Пожалуйста, подождите...";
	
	private static final String DOWNLOAD_ERROR_NO_NETWORK ="Автоматическая пауза - НЕТ СЕТИ";
	private static final String DOWNLOAD_ERROR_SERVER_DOWN = "Ошибка загрузки - сервер внизу";
	
	private String mUrl;
	private long mFileSize;
	private String mLocation;
	private String mFileName;
	private int mNoOfThreads;
	private transient ArrayList<Thread> mDownloadThreadList;
	private ArrayList<DownloadInfo> mCurDownloadingList;
	
	private int miProgress;
	private String mUIProgressStr;
	private String mUISizeStr;
	private final int mIconFileResource;
	private String mStrStatus;
	private transient DownloadFileAtOnceRunnable mRangeNotSupportedDownloader;
	private int mErrorCount;
	private long lastTimeStamp = -1;
	private long lastDone = -1;
	private int mTimeLeftToDownload = -1;
	private long mDone;
	private long mId = -1;
	private boolean mIsFinished;
	private String mUISpeedStr;
	private String mUIDoneSizeStr;
	private LinkedList<DownloadInfo> mDownloadQueue;
	private boolean mDeleted;
	private transient IDownloadProgressListner mProgressListner;
	private String mSizeInfoDisplay;
	private String mStrTimeLeft;
	private boolean mForcePaused;
	private transient NotificationCompat.Builder mNotificationBuilder;
	private boolean isStopped;
	private final boolean mIsRangeUnsupported;
	private int mPrevProgress;
	private boolean mError;
	private transient IDownloadStateChangeListner mDownloadStateListner;
	private final String mContentType;
	
	public String getmStrTimeLeft() {
		return mStrTimeLeft;
	}

	public String getmContentType() {
		return mContentType;
	}

	public String getmStrStatus() {
		return mStrStatus;
	}

	public void setmStrStatus(String inStrStatus) {
		this.mStrStatus = inStrStatus;
	}

	public String getmSizeInfoDisplay() {
		return mSizeInfoDisplay;
	}
	public int getMiProgress() {
		return miProgress;
	}
	
	public void setmId(long mId) {
		this.mId = mId;
	}
	
	public long getmId() {
		return mId;
	}

	public boolean isStopped() {
		return isStopped;
	}
	
	public boolean ismError() {
		return mError;
	}

	private void setStopped(boolean isStopped) {
		this.isStopped = isStopped;
	}
	
	public boolean ismIsFinished() {
		return mIsFinished;
	}

	public String getmUISizeStr() {
		return mUISizeStr;
	}

	public String getmUIProgressStr() {
		return mUIProgressStr;
	}

	public int getmIconFileResource() {
		return mIconFileResource;
	}

	public LinkedList<DownloadInfo> getmDownloadQueue() {
		return mDownloadQueue;
	}

	public String getmFileName() {
		return mFileName;
	}

	public String getmLocation() {
		return mLocation;
	}

	private int getmNoOfThreads() {
		return mNoOfThreads;
	}

	public String getmUrl() {
		return mUrl;
	}

	public boolean ismForcePaused() {
		return mForcePaused;
	}

	/**
	 * Constructor Initialize the required data
	 * 
	 * @param inDownloadQueue
	 * @param inUrl
	 * @param inLocation
	 * @param inFileName
	 * @param noOfThreads
	 * @param inFileSize
	 * @param isRangeUnsupported 
	 */
	public DownloadItem(LinkedList<DownloadInfo> inDownloadQueue, String inUrl, String inLocation,String inFileName, int noOfThreads, long inFileSize,boolean isRangeUnsupported,String inContentType) {
		// The queue is kept as passed in. The thread list and the in-progress block list start
		// empty, and mId stays -1 until setmId assigns one.
		mDownloadQueue = inDownloadQueue;
		mUrl = inUrl;
		mLocation = inLocation;
		mFileName = inFileName;
		mNoOfThreads = noOfThreads;
		mFileSize = inFileSize;
		mDownloadThreadList = new ArrayList<Thread>();
		mCurDownloadingList = new ArrayList<DownloadInfo>();
		mId =-1;
		mIconFileResource = Utility.getIconForFileType(Utility.getFileType(inFileName));
		mStrStatus = "Please Wait...";
		mIsRangeUnsupported = isRangeUnsupported;
		mContentType = inContentType;
	}
	
	/**
	 * This method initiate thread to download the file.
	 * Checks for Network Availability, Range support for server and files status
	 * @return
	 */
	public boolean startDownload() {
		// Returns false when the item is already finished and either nothing is queued or the
		// device is offline, and when a server without range support cannot be fetched now (finished
		// or offline), since block threads would find its empty queue and call it finished. In these
		// cases it flags a network error when offline.
		boolean ret = true;
		mForcePaused = false;
		// Clearing the timestamp makes the next notifyProgess take a fresh speed baseline, so time
		// spent paused is not counted as slow transfer.
		lastTimeStamp = -1;
		if (mIsRangeUnsupported && !mIsFinished && Utility.isOnline()) {
			isStopped = false;
			mErrorCount = 0;
			mError = false;
			mStrStatus = "Downloading";
			// A server without range support gets a single downloader for the whole file instead
			// of the block threads.
			mRangeNotSupportedDownloader = new DownloadFileAtOnceRunnable(this);
			mRangeNotSupportedDownloader.start();
		}else if(mIsRangeUnsupported || (mIsFinished && (mDownloadQueue.size()<=0 || !Utility.isOnline()))){
			if(!Utility.isOnline()) {
				setNetworkError();
			}
			ret = false;
		}else {
			isStopped = false;
			mErrorCount = 0;
			mError = false;
			mStrStatus = "Downloading";
		 
			// Start the download. Create download threads
			int startIndex = countRunningThreads(); 
			for (int i = startIndex; i < getmNoOfThreads(); i++) {
				Thread thread = new DownloadRunnable(this);
				try {
					if (mDownloadThreadList == null) {
						mDownloadThreadList = new ArrayList<Thread>();
					}
					if (mDownloadThreadList != null) {
						// Protect the sensitive methods from concurrent
						// modification
						synchronized (mDownloadThreadList) {
							mDownloadThreadList.add(thread);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Listed before it starts, so a worker that finds the queue empty at once still
				// counts the others, and started after listing, so it counts itself.
				thread.start();
			}
		}
		return ret;
	}
	
	/**
	 * Counts the threads which are not yet stopped, and drops the stopped ones from the list.
	 */
	public int countRunningThreads() {
		// Check if any thread not stopped.
		try {
			int noOfThreadsRunning = 0;
			if (mDownloadThreadList != null) {
				// Under the list lock, so a worker removing itself meanwhile cannot break the count
				synchronized (mDownloadThreadList) {
					if (!mDownloadThreadList.isEmpty()) {
						for (int i = 0; i < mDownloadThreadList.size(); i++) {
							DownloadRunnable thread = (DownloadRunnable) mDownloadThreadList
									.get(i);
							if (thread != null) {
								// A thread that startDownload has listed but not started yet counts
								// too, so a worker counting meanwhile does not drop it.
								if (thread.isAlive() || thread.getState() == Thread.State.NEW) {
									thread.noForceStop();
									noOfThreadsRunning++;
								}else {
									mDownloadThreadList.remove(i--);
								}
							}
						}
					}
				}
			}
			return noOfThreadsRunning;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Force-stops all the running download threads.
	 * @return
	 */
	private int stopAllThread() {
		try {
			int noOfThreadsRunning = 0;
			if (mDownloadThreadList != null) {
				if (!mDownloadThreadList.isEmpty()) {
					for (int i = 0; i < mDownloadThreadList.size(); i++) {
						DownloadRunnable thread = (DownloadRunnable) mDownloadThreadList
								.get(i);
						if (thread != null) {
							if (thread.isAlive()) {
								thread.forceStop();
							}
						}
					}
				}
			}
			return noOfThreadsRunning;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Mark the download as complete.
	 * @param inIsFinished
	 */
	public void setFinished(boolean inIsFinished) {
		mIsFinished = true;
		mStrStatus = "Finished";
		// A zero-length notify reuses the finish path: mDone is clamped to mFileSize and the final
		// UI, listener and notification updates run.
		notifyProgess(0);
	}
	
	/**
	 * Increments the number of errors occurred for this file.
	 */
	public void incrementErrorCount() {
		mErrorCount++;
	}
	
	/**
	 * get number of errors occurred while download that particular file.
	 * @return
	 */
	public int getmErrorCount() {
		return mErrorCount;
	}

	/**
	 * Handles the default download error. This is to show server down error message
	 */
	public void onDownloadError() {
		setStopped(true);
		mError = true;
		mStrStatus = "Download Error - Server Down";
		forceupdateUI(); 
	}
	
	/**
	 * Handles the default download error. This is to show any type of error which can occur while download.
	 * @param inErrorStr
	 */
	public void onDownloadError(String inErrorStr) {
		setStopped(true);
		mError = true;
		mStrStatus = inErrorStr;
		forceupdateUI(); 
	}
	
	/**
	 * Whether this item has been deleted.
	 */
	public boolean ismDeleted() {
		return mDeleted;
	}
	
	
	/**
	 * The notification for the the data received
	 * @param len
	 */
	@SuppressLint("DefaultLocale")
	public void notifyProgess(int len) {
		// Called with each chunk length. It also runs with 0 to refresh the display without adding
		// bytes.
		try {
			// Detect if we've finished
			mDone += len;
			// A file size of 0 counts as finished on the first call.
			if (mDone >= mFileSize) {
				mIsFinished = true;
				mStrStatus = "Finished";
			}
			if(mIsFinished) {
				mDone = mFileSize; 
			}
			long now = System.currentTimeMillis();
			// Assign the current time stamp
			if(lastTimeStamp == -1) {
				lastTimeStamp = now;
			}
			if(lastDone == -1) {
				lastDone = mDone;
			}
			// Save the last received time stamp and get the speed
			long deltaTime = now - lastTimeStamp;
			long deltaDone = mDone - lastDone;
			
			// The percentage refreshes on a seed call, after more than 1 s, or at finish, and
			// never while in error. For example, 250 of 1000 bytes gives 25%.
			if ((deltaTime == 0 || deltaTime > 1000 || mIsFinished) && (!mError)) {
				
				float progress = mDone / (float) mFileSize;
				// Set progress value in progress bar
				mPrevProgress = miProgress;
				miProgress = (int) (progress * 100);
				mUIProgressStr = String.format("%d%%", miProgress);
				
			}
			
			if ( (deltaTime > 1000 && deltaDone > 0) || mIsFinished) {
				// The speed comes out in bytes per millisecond, and *1000 turns it into bytes per
				// second. For example, 2,000,000 bytes over 2000 ms is 1,000,000 B/s.
				float speed = deltaDone / (float) deltaTime;
				
				mUISpeedStr = Utility.formatSpeed(speed * 1000);
				
				mUISizeStr = Utility.formatBytes(mFileSize);
				mUIDoneSizeStr = Utility.formatBytes(mDone);
				lastTimeStamp = now;
				lastDone = mDone;
				
				long remainBytes = mFileSize - mDone;
				// Remaining seconds. For example, 3,000,000 bytes left at 1,000,000 B/s is 3.
				float timeLeftToDownload = remainBytes/ (speed * 1000);
				
				if(mTimeLeftToDownload == -1) {
					mTimeLeftToDownload = (int)(timeLeftToDownload);
				}else {
					// Averaged with the previous estimate to damp jumps. For example, a previous
					// 10 and a new 4 give 7.
					mTimeLeftToDownload = (mTimeLeftToDownload + (int)(timeLeftToDownload)) / 2;
				}
    			if(ismIsFinished()) {
    				mSizeInfoDisplay = mUISizeStr;
    				mStrTimeLeft = null;
    			}else {
    				mStrTimeLeft =  Utility.getTimeLeftToDownload(mTimeLeftToDownload);
        			mSizeInfoDisplay = mUIDoneSizeStr + "/" + mUISizeStr + " (" + mUISpeedStr + ")" ;
    			}
    			
    			updateUI();
    				
    			if(mIsFinished && mDownloadStateListner != null) {
    				mDownloadStateListner.onDownloadFinished(this);
    				// Nulling the listener makes onDownloadFinished fire only once, and it stops
    				// the later progress callback for this item.
    				mDownloadStateListner = null;
    			}
    			if ((deltaTime == 0 || (deltaTime > 1000 && !isStopped)) && DownloadPrefrence.isNotificationEnabled()) {
    				if(!mForcePaused && mDownloadStateListner != null) {
    					// Skips a progress notification when the percentage has not changed since
    					// the last recompute, except at 0%.
    					if ( (miProgress != 0) && (mPrevProgress == miProgress)) {
    						return;
    					}
    					mDownloadStateListner.onDownloadProgressChanged(this);
    				}
    			}
    		}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Auto pause on No-Network
	 */
	public void setNetworkError() {
		mError =true;
		mStrStatus = "Auto Pause - NO NETWORK";
		updateUI();
	}
	
	
	/** Forcefully button click from UI. */
	public void setPauseDownloadFromUI() {
		// mForcePaused marks a user pause, so notifyDownloadPaused leaves the status as "Paused"
		// instead of "Auto Pause".
		mForcePaused = true;
		setStopped(true);
		mStrStatus = "Paused";
		if(mIsRangeUnsupported) {
			stopRangeUnsupportedThread();
		}else{
			stopAllThread();
		}
		forceupdateUI();
		// forcefully make cancel the download progress notification
		NotificationUtils.cancel((int) mId);
	}
	
	private void stopRangeUnsupportedThread() {
		try {
			if (mRangeNotSupportedDownloader != null) {
				// Stop the download thread
				if (mRangeNotSupportedDownloader.isAlive()) {
					mRangeNotSupportedDownloader.forceStop();
				}
			}
		}catch (Exception e) {
		}
	}
	
	/** Update the visible UI */
	private void updateUI() {
		// Suppressed once stopped, so late progress from finishing threads cannot overwrite a
		// paused or error status.
		try {
			if (mProgressListner != null && !isStopped) {
				mProgressListner.onDownloadProgress();
			}
		} catch (Exception e) {
		}
	}

	/** Forcefully update the visible UI */
	private void forceupdateUI() {
		try {
			if (mProgressListner != null) {
				mProgressListner.onDownloadProgress();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The status changes to "Auto Pause" only when a state listener is set and the stop came
	 * neither from the user nor from an error.
	 */
	public void notifyDownloadPaused() {
		try {
			if (mDownloadStateListner != null) {
				mDownloadStateListner.onDownloadpaused(this);
				if(!ismForcePaused() && !mError) {
					mStrStatus = "Auto Pause";
				}
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Remove the Download Runnable from the list of thread runnables.
	 * 
	 * @param downloadRunnable
	 */
	public void removeThread(DownloadRunnable downloadRunnable) {
		if (mDownloadThreadList != null) {
			// Protect the sensitive methods from concurrent modification
			synchronized (mDownloadThreadList) {
				mDownloadThreadList.remove(downloadRunnable);
			}
		}
	}

	/**
	 * Method to re-initiate progress listener
	 * 
	 * @param progressListner
	 */
	public void setProgressListner(IDownloadProgressListner progressListner) {
		this.mProgressListner = progressListner;
	}

	/**
	 * Method to remove the progress listner
	 * 
	 * @param holder
	 */
	public void removeProgressListner(IDownloadProgressListner holder) {
		// Clears the listener only if it is still the caller's own, so a newer listener set by
		// another holder is kept.
		if (mProgressListner == holder) {
			mProgressListner = null;
		}
	}

	/**
	 * Method to add the download info to queue
	 * 
	 * @param downloading
	 */
	public void setDownloading(DownloadInfo downloading) {
		try {
			mCurDownloadingList.add(downloading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Remove completed download info
	 * 
	 * @param downloading
	 */
	public void removeDownloading(DownloadInfo downloading) {
		try {
			mCurDownloadingList.remove(downloading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  A download info may be in half downloadable state  if any exception thrown or 
	 *  if network disconnects. So it should be added to the download queue and 
	 *  should be removed from the currently downloading list.
	 *   
	 */
	public void handleHalfDownloaded() {
		// Moves every in-progress block back to the queue unless a block with the same mInBlockNo
		// is already queued. Each pass removes the current head, so index 0 is always the next
		// item, and the bound is the starting size.
		try {
			if (mCurDownloadingList != null && !mCurDownloadingList.isEmpty()) {
				int maxLoopSize = mCurDownloadingList.size();
				for (int i = 0; !mCurDownloadingList.isEmpty() && i < maxLoopSize; i++) {
					DownloadInfo item = mCurDownloadingList.get(0);

					int j = 0;
					while (j < mDownloadQueue.size()) {
						DownloadInfo downloadQueItem = mDownloadQueue.get(j);
						// Check if item already in download queue
						if (downloadQueItem.mInBlockNo == item.mInBlockNo) {
							// Remove item from currently downloading list
							mCurDownloadingList.remove(item);
							break;
						}
						j++;
					}
					// If not in download queue, add it in download queue and remove from the downloading item.
					if (j == mDownloadQueue.size()) {
						// add to download 
						mDownloadQueue.add(item);
						// and remove from currently downloading item.
						mCurDownloadingList.remove(item);
					}
				}
			}else {
				if(mDownloadQueue == null) {
					mDownloadQueue = new LinkedList<DownloadInfo>();
				}
				mDownloadQueue.addAll(mCurDownloadingList);
				mCurDownloadingList.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Subtract progress when a download is termintaed and is added again into the queue.
	 * 
	 * @param inDownloadedSize
	 */
	public void subtractProgess(long inDownloadedSize) {
		// Removes the bytes of a block that will be downloaded again. Resetting the timestamp
		// stops the drop from showing as a negative speed.
		mDone = mDone - inDownloadedSize;
		lastDone = mDone;
		lastTimeStamp = -1;
	}

	/**
	 * Add a complete download state listener.
	 * 
	 * @param downloadStateListner
	 */
	public void setDownloadStateListner(IDownloadStateChangeListner downloadStateListner) {
		this.mDownloadStateListner = downloadStateListner;
	}
	

	/**
	 * Reset all the download states and resume data from the beginning.
	 */
	public void resetDownloads() {
		// lastDone of -1 makes the next notifyProgess take a fresh baseline.
		mDone = 0;
		lastTimeStamp = -1;
		lastDone = -1;
	}
	
	/**
	 * Update the size for the file.
	 * @param noOfBytes
	 */
	public void setNoOfBytes(String noOfBytes) {
		mUISizeStr = noOfBytes;
		mSizeInfoDisplay = noOfBytes;
	}

	/**
	 * Set delete when delete this item.
	 */
	public void setDeleted() {
		// The progress listener is cleared before pausing, so the forced UI update does not reach
		// a view for a deleted item. The database row is then removed by mId.
		mDeleted = true;
		mProgressListner = null;
		setPauseDownloadFromUI();
		SQLliteUtils.deleteDataFromDB(mId, DownloadDBHelper.getInstance().getWritableDatabase());
	}
	
	public NotificationCompat.Builder getNotificationBuilder() {
		// Built once and reused for every update. clearNotification drops it so the next call
		// builds a new one.
		if(mNotificationBuilder == null) { 
			mNotificationBuilder = NotificationUtils.getNotificationBuilder(mIconFileResource,mId);
		}
		return mNotificationBuilder;
	}
	
	/**
	 * Clean notification builder instance.
	 */
	public void clearNotification() {
		mNotificationBuilder = null;
	}
}

/*
 * Worker thread for multi-block downloads; several can share one DownloadItem. Each worker takes
 * the next block from the item's shared queue under the queue's lock and downloads that byte range
 * through VolleyUtils.downloadNetworkData. On a failure it puts the block back at the head of the
 * queue and undoes its partial progress. When the queue is empty or the loop ends, the worker
 * checks the item's running-thread count, records the item as finished, network-errored or paused,
 * saves it, and removes itself from the item.
 */
package com.drarenex.videodownloader.threads;

import com.drarenex.videodownloader.entity.DownloadInfo;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.services.DownloaderService;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.utils.VolleyUtils;

import java.io.IOException;

public class DownloadRunnable extends Thread {
    
    private DownloadItem mDownloadItem;
    /**
     * Set by forceStop from another thread, and by run itself when the queue is empty. Read by the
     * loop and by handleIsFinished.
     */
    private boolean isForceStopped;
    
    public DownloadRunnable(final DownloadItem inDownloadItem) {
        
        mDownloadItem = inDownloadItem;
    }

    public void forceStop() {
        
        isForceStopped = true;
    }
    
    public void run() {
        
        // The loop exits when the item is stopped, the device goes offline, or forceStop is
        // called.
        while (!mDownloadItem.isStopped() && Utility.isOnline() && !isForceStopped) {
            
            DownloadInfo item = null;
            // Polling and marking the block as downloading happen under one lock, so no other
            // worker can take the same block and a save never sees it half moved.
            synchronized (mDownloadItem.getmDownloadQueue()) {
                try {
                    item = mDownloadItem.getmDownloadQueue().poll();
                } catch (Exception e) {
                    
                }
                if (item != null)
                    mDownloadItem.setDownloading(item);
                
                // An empty queue ends this worker. handleIsFinished then decides from the thread
                // count whether the item is complete.
                if (item == null) {
                    
                    isForceStopped = true;
                    mDownloadItem.countRunningThreads();
                    handleIsFinished(true);
                    removeCurThread(mDownloadItem);
                    mDownloadItem = null;
                    return;
                }
            }
            try {

                    // The range runs from start to end inclusive, as built by
                    // DownloadInitializerThread.
                    VolleyUtils.downloadNetworkData(mDownloadItem.getmUrl(), item.mStart, 
                            item.mEnd, mDownloadItem.getmLocation(),
                            mDownloadItem.getmFileName(), mDownloadItem, item);
                    
                } catch (IOException e) {
    
                    e.printStackTrace();
                    handleError(item);
                } catch (Exception e) {
    
                    e.printStackTrace();
                    handleError(item);
                }
        }
        
        // Under the queue lock like the empty-queue exit, so of two workers stopping together
        // the second counts itself alone and saves the final state.
        synchronized (mDownloadItem.getmDownloadQueue()) {
            handleIsFinished(true);
            mDownloadItem.countRunningThreads();
            removeCurThread(mDownloadItem);
        }
        mDownloadItem = null;
    }
    
    /**
     * Changes the item only when countRunningThreads returns 1. If the queue is empty, the item is
     * finished. Otherwise, if the device is offline, it gets a network error. Otherwise, if it is
     * stopped or force-stopped, it is paused. Any other thread count records nothing. The flag
     * only controls saving, and every caller passes true. Exceptions are swallowed.
     */
    private void handleIsFinished(boolean isStoreInDB) {
        
        try {
            int threads = mDownloadItem.countRunningThreads();
            if (threads == 1 && mDownloadItem.getmDownloadQueue().size() == 0) {
                mDownloadItem.setFinished(true);
                if (isStoreInDB)
                    VolleyUtils.storeObjectInDB(mDownloadItem);
            } else if (threads == 1) {
    
                if (!Utility.isOnline()) {
    
                    mDownloadItem.setNetworkError();
                    if (isStoreInDB)
                        VolleyUtils.storeObjectInDB(mDownloadItem);
                } else if (mDownloadItem.isStopped() || isForceStopped) {

                    mDownloadItem.notifyDownloadPaused();
                    if (isStoreInDB)
                        VolleyUtils.storeObjectInDB(mDownloadItem);
                }
                
            }
        } catch (Exception e) {
            
        }
    }
    
    private void removeCurThread(DownloadItem inDownloadItem) {
        
        try {
            inDownloadItem.removeThread(this);
        } catch (Exception e) {
            
        }
    }

    /**
     * The block goes back on the queue before its downloading mark is removed. After more failures
     * than the limit, the item goes to its error path.
     */
    private void handleError(DownloadInfo item) {
        
        int count = addItem(item);
        mDownloadItem.removeDownloading(item);
        // The error count is shared by the whole item. After more than MAX_ERROR_COUNT (30) failed
        // block attempts in total the item goes into error. Earlier failures just retry.
        if(count > DownloaderService.MAX_ERROR_COUNT)
            mDownloadItem.onDownloadError();
    }

    /**
     * Adding at the head makes the failed block the next one polled. Its partial bytes are
     * subtracted from progress and reset, so the retry does not count them twice. The error total
     * is read after the lock is released.
     */
    private int addItem(DownloadInfo item) {
        
        synchronized (mDownloadItem.getmDownloadQueue()) {
            
            mDownloadItem.getmDownloadQueue().addFirst(item);
            mDownloadItem.incrementErrorCount();
            if(item.mDownloadedSize > 0) {
                mDownloadItem.subtractProgess(item.mDownloadedSize);
                item.mDownloadedSize = 0;
            }
        }
        return mDownloadItem.getmErrorCount();
    }

    /**
     * Undoes forceStop. This only matters while the run loop has not yet exited.
     */
    public void noForceStop() {

        isForceStopped = false;
    }
    
}

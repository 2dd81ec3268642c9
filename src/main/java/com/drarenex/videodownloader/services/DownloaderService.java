/*
 * Runs downloads in a bound Android service that keeps four in-memory lists of download items:
 * all, current (unfinished, waiting ones included), finished and waiting. onCreate builds the
 * lists and a main-thread Handler, then starts a background database read whose result fills the
 * lists, resumes unfinished items and sets the fetched flag. New downloads arrive through
 * startDownloadService, go into the current and all lists, and are either started or queued when
 * too many are running. Item callbacks move finished items across, start queued ones, refresh the
 * UI listener and post notifications on the Handler. Intents to onStartCommand resume everything
 * or pause one item from a notification button.
 */
package com.drarenex.videodownloader.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.NetworkConnectivityChangeBroadcast;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.sqlite.DownloadDBHelper;
import com.drarenex.videodownloader.sqlite.SQLliteUtils;
import com.drarenex.videodownloader.threads.IDownloadFile;
import com.drarenex.videodownloader.utils.DownloadPrefrence;
import com.drarenex.videodownloader.utils.NotificationUtils;

import java.util.ArrayList;

/**
 * The three interfaces make the service the entry point for new downloads, the receiver of the
 * database read and the state listener set on every started item.
 */
public class DownloaderService extends Service implements IDownloadFile, IDatabaseData, IDownloadStateChangeListner {

    /**
     * Handed out by onBind; it points back at this service until onDestroy clears it.
     */
    private MyBinder mBinder;
    /**
     * Created in onCreate on the main thread, so every Runnable posted to it runs there, including
     * notification updates and queued download starts.
     */
    private Handler mServiceHandler;
    /**
     * Single UI listener; a new call to setDataRefreshListner replaces the previous one.
     */
    private IDownloadedDataRefrshListner mDataRefreshListner;
    /**
     * False until onDatabaseData has run, even when the read produced no data.
     */
    private boolean mIsFetchedFromDatabase;
    private NetworkConnectivityChangeBroadcast mNetworkReceiver;

    /**
     * Every known item; new ones go in at index 0, so the newest comes first.
     */
    private ArrayList<DownloadItem> mAllDownloadingUrlInfo;
    private ArrayList<DownloadItem> mFinishedDownloadUrlInfo;
    /**
     * Unfinished items, waiting ones included, because startDownload adds an item here before
     * deciding whether it may start.
     */
    private ArrayList<DownloadItem> mCurrentDownloadUrlInfo;
    /**
     * Items held back by the limit; added at index 0 and taken from the end, so the first one
     * queued is the first one started.
     */
    private ArrayList<DownloadItem> mWaitingDownloadUrlInfo;


    public static final int MAX_ERROR_COUNT = 30;

    /**
     * Keys and values of Intent extras read by onStartCommand: the notification button action, its
     * cancel value and the item id.
     */
    public static final String ACTION_NOTIFICATION_BTN = "ACTION_NOTIFICATION_BTN";
    public static final int CANCEL_DOWNLOAD = 1112;
    public static final String DOWNLOAD_ITEM_ID = "download_item_id";

    /**
     * Boolean extra; when true, onStartCommand resumes all current downloads and ignores the other
     * extras.
     */
    public static final String NETWORK_AVAIABLE_RESUME_DOWNLOAD = "DownloaderService.NETWORK_AVAIABLE";

    /**
     * These getters return the live lists, so callers see later changes made by the service.
     */
    public ArrayList<DownloadItem> getmAllDownloadingUrlInfo() {
        return mAllDownloadingUrlInfo;
    }

    public ArrayList<DownloadItem> getmCurrentDownloadUrlInfo() {
        return mCurrentDownloadUrlInfo;
    }

    public ArrayList<DownloadItem> getmFinishedDownloadUrlInfo() {
        return mFinishedDownloadUrlInfo;
    }

    /**
     * Runs on the Handler thread through startDownloadService. The item is listed and the UI
     * refreshed before handleDownload, so a queued item still shows up, marked "Waiting...".
     */
    private void startDownload(DownloadItem inDownloadItem) {
        synchronized (mCurrentDownloadUrlInfo) {
            mCurrentDownloadUrlInfo.add(0, inDownloadItem);
        }
        mAllDownloadingUrlInfo.add(0, inDownloadItem);
        try {
            if (mDataRefreshListner != null) {
                mDataRefreshListner.onDataFromDatabase();
            }
        } catch (Exception ex) {

        }
        handleDownload(inDownloadItem);
    }

    /**
     * Starts the item or queues it; queued items get no state listener until downloadFile runs
     * them later.
     */
    private void handleDownload(DownloadItem inDownloadItem) {
        if (canDownloadNow()) {
            downloadFile(inDownloadItem);
        } else {
            inDownloadItem.setmStrStatus("Waiting...");
            mWaitingDownloadUrlInfo.add(0, inDownloadItem);
        }
    }

    /**
     * The listener is attached before startDownload so the first progress or finish callback
     * already reaches this service.
     */
    private void downloadFile(DownloadItem inDownloadItem) {
        inDownloadItem.setDownloadStateListner(this);
        inDownloadItem.startDownload();
    }

    /**
     * Returns true unless more running items than the limit are counted. Counting is skipped while
     * the current list holds no more items than the limit. Waiting items are not running, so they
     * are not counted. With a limit of 2: two items give true without counting, and three running
     * items give false when the third is counted. Any exception leaves the result true.
     */
    private boolean canDownloadNow() {

        boolean canDownload = true;

        int runningDownloads = 0;

        try {
            // only count running downloads when the list exceeds the simultaneous download limit
            if (mCurrentDownloadUrlInfo != null && mCurrentDownloadUrlInfo.size() > DownloadPrefrence.getMaxSimultaneousDownloads()) {

                for (int i = 0; i < mCurrentDownloadUrlInfo.size(); i++) {
                    DownloadItem item = mCurrentDownloadUrlInfo.get(i);

                    if (!item.isStopped() && !item.ismIsFinished() && !mWaitingDownloadUrlInfo.contains(item)) {
                        runningDownloads++;

                        if (runningDownloads > DownloadPrefrence.getMaxSimultaneousDownloads()) {
                            canDownload = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception exception) {

        }
        return canDownload;
    }

    private void initilizeDownloadLists() {
        if (mAllDownloadingUrlInfo == null) {
            mAllDownloadingUrlInfo = new ArrayList<>();
        }
        if (mFinishedDownloadUrlInfo == null) {
            mFinishedDownloadUrlInfo = new ArrayList<>();
        }
        if (mCurrentDownloadUrlInfo == null) {
            mCurrentDownloadUrlInfo = new ArrayList<>();
        }
        if (mWaitingDownloadUrlInfo == null) {
            mWaitingDownloadUrlInfo = new ArrayList<>();
        }
    }

    /**
     * Does nothing when auto-resume is off or the list is null or empty. Items paused by hand are
     * skipped, and so are waiting items, which the queue starts in turn. The state listener is
     * attached only when startDownload reports success, and a failure on one item is swallowed so
     * the rest still resume.
     */
    private void resumeAllDownload(ArrayList<DownloadItem> inCurDownloadingInfo) {
        if (DownloadPrefrence.isAutoResumeDownload() && inCurDownloadingInfo != null && !inCurDownloadingInfo.isEmpty()) {
            // ok lets initiate downloads; under the list lock, so an item that finishes meanwhile
            // is not removed from under the index and the next one skipped
            synchronized (inCurDownloadingInfo) {
                for (int i = 0; i < inCurDownloadingInfo.size(); i++) {
                    try {
                        DownloadItem resumeDownloadItem = inCurDownloadingInfo.get(i);
                        if (!resumeDownloadItem.ismForcePaused() && !mWaitingDownloadUrlInfo.contains(resumeDownloadItem)) {
                            boolean isDownloadStartedSuccess = resumeDownloadItem.startDownload();
                            if (isDownloadStartedSuccess) {
                                resumeDownloadItem.setDownloadStateListner(this);
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    @Override
    public void onDownloadProgressChanged(final DownloadItem downloadItem) {
        // Does nothing when notifications are turned off in the preferences.
        if (DownloadPrefrence.isNotificationEnabled()) {
            try {
                // Posted to the Handler so the notification is built on the main thread whatever
                // thread reports progress. The item id, cast to int, is the notification id, so
                // each update replaces that item's previous one.
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        NotificationCompat.Builder notificationBuilder = downloadItem.getNotificationBuilder();

                        NotificationUtils.notify(downloadItem.getmFileName(),
                                downloadItem.getmStrTimeLeft() + ".    Downloaded - " + downloadItem.getmUIProgressStr(),
                                downloadItem.getmStrTimeLeft() + " " + downloadItem.getmUIProgressStr(),
                                downloadItem.getMiProgress(), (int) downloadItem.getmId(), notificationBuilder);
                    }
                });
            } catch (Exception ex) {

            }
        }

    }

    @Override
    public void onDownloadFinished(DownloadItem downloadItem) {

        // A deleted item is ignored entirely: no list change, no queued start, no notification.
        if (!downloadItem.ismDeleted()) {
            if (mCurrentDownloadUrlInfo != null) {
                synchronized (mCurrentDownloadUrlInfo) {
                    // Taking the item out of the current list before startAnyWaitingDownloads
                    // means the limit check sees one item fewer.
                    mCurrentDownloadUrlInfo.remove(downloadItem);
                }
            }

            // The contains check keeps a repeated finish callback from adding the item twice.
            if (mFinishedDownloadUrlInfo != null && !mFinishedDownloadUrlInfo.contains(downloadItem)) {
                synchronized (mFinishedDownloadUrlInfo) {
                    mFinishedDownloadUrlInfo.add(downloadItem);
                }
            }
            startAnyWaitingDownloads();
            notifyUIDataChanged();

            notifyDownloadFinished(downloadItem);
        }
    }

    private void notifyDownloadFinished(final DownloadItem downloadItem) {
        if (downloadItem != null && DownloadPrefrence.isNotificationEnabled()) {
            try {
                // The item's own notification state is cleared at once; only the "finished"
                // notification is posted to the Handler.
                downloadItem.clearNotification();
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationUtils.notifyFinished(downloadItem);
                    }
                });
            } catch (Exception ex) {

            }
        }
    }

    private void cancelNotification(final DownloadItem downloadItem) {
        if (downloadItem != null && DownloadPrefrence.isNotificationEnabled()) {
            try {
                downloadItem.clearNotification();
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same int-cast id as the progress notification, so it removes
                        // that item's notification.
                        NotificationUtils.cancel((int) downloadItem.getmId());
                    }
                });
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onDownloadpaused(DownloadItem downloadItem) {
        // A paused item frees a slot, so one queued item may start before its notification is
        // removed.
        startAnyWaitingDownloads();
        cancelNotification(downloadItem);
    }

    private void startAnyWaitingDownloads() {
        // At most one queued item starts per call. It is removed under the lock, then started
        // through the Handler rather than inline. Example: A and B queued in that order give [B,
        // A], and A is taken first.
        if (canDownloadNow()) {
            DownloadItem downloadableItem = null;
            if (mWaitingDownloadUrlInfo != null) {
                synchronized (mWaitingDownloadUrlInfo) {
                    int size = mWaitingDownloadUrlInfo.size();
                    if (size > 0) {
                        downloadableItem = mWaitingDownloadUrlInfo.get(size - 1);
                        mWaitingDownloadUrlInfo.remove(size - 1);
                    }
                }

                if(downloadableItem!=null){
                    final DownloadItem finalDownloadItem = downloadableItem;
                    mServiceHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadFile(finalDownloadItem);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDatabaseData(FilteredDownloadItems result) {

        // A null result means the read failed or found nothing; the lists stay as they are but the
        // flag and the listener are still updated.
        if (result != null) {
            // if it is not null then initilise all the objects.
            initilizeDownloadLists();

            if (result.mAllDownloadingInfo != null) {
                // Items are appended, not replacing what is there, so downloads added before the
                // read finished are kept.
                mAllDownloadingUrlInfo.addAll(result.mAllDownloadingInfo);
            }

            if (result.mCurDownloadingInfo != null) {
                mCurrentDownloadUrlInfo.addAll(result.mCurDownloadingInfo);

                // Resumes from the result's list, whose items are the same objects just added to
                // the current list.
                resumeAllDownload(result.mCurDownloadingInfo);
            }

            if (result.mFinshedDownloadingInfo != null) {
                mFinishedDownloadUrlInfo.addAll(result.mFinshedDownloadingInfo);
            }
        }
        // since database read is done so.
        mIsFetchedFromDatabase = true;

        // Unlike notifyUIDataChanged, an exception thrown by the listener here is not caught.
        if (mDataRefreshListner != null) {
            mDataRefreshListner.onDataFromDatabase();
        }
    }

    /**
     * Wraps the listener call so a failing UI callback cannot interrupt list updates or queued
     * starts.
     */
    private void notifyUIDataChanged() {
        try {
            if (mDataRefreshListner != null) {
                mDataRefreshListner.onDataFromDatabase();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onCreate() {
        DownloadApplication.setContextFromService(getApplicationContext());
        mBinder = new MyBinder();
        // Must come before the database task, since onDatabaseData and every later post depend on
        // the Handler.
        mServiceHandler = new Handler();
        mBinder.setService(this);
        // Lists exist before the read completes, so downloads started meanwhile have somewhere to
        // go.
        initilizeDownloadLists();
        mIsFetchedFromDatabase = false;
        new DownloadFilesTask(this).execute();
        super.onCreate();
        registerForNetworkBroadCast();
    }

    private void registerForNetworkBroadCast() {
        mNetworkReceiver = new NetworkConnectivityChangeBroadcast();
        // Listens for the system connectivity-change broadcast until onDestroy unregisters it.
        registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void unRegisterForBroadCast() {
        // The null check and reset make a second call a no-op.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        unRegisterForBroadCast();
        super.onDestroy();
        // After this, bound clients get null from MyBinder.getService.
        mBinder.setService(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The resume flag is checked first; an intent carrying it is never treated as a cancel
        // request.
        boolean isResumeDownload = intent.getBooleanExtra(NETWORK_AVAIABLE_RESUME_DOWNLOAD, false);
        if (isResumeDownload) {
            resumeAllDownload(mCurrentDownloadUrlInfo);
        } else if (intent.getIntExtra(ACTION_NOTIFICATION_BTN, 0) == CANCEL_DOWNLOAD) {
            // -1 is the default and means no id was sent; no item matches it and no notification
            // is cancelled.
            long downloadItemId = intent.getLongExtra(DOWNLOAD_ITEM_ID, -1L);
            DownloadItem item = getSelectedDownloadItem(downloadItemId);
            if (item != null) {
                // A known item is paused, not deleted, and stays in the current list.
                item.setPauseDownloadFromUI();
            } else if (downloadItemId > -1L) {
                // no matching download any more, just drop its notification
                NotificationUtils.cancel((int) downloadItemId);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to redeliver this command.
        return START_NOT_STICKY;
    }

    /**
     * Scans only the current list; waiting items are found too because they are also kept there.
     * Finished items never match, and any exception gives null.
     */
    private DownloadItem getSelectedDownloadItem(long downloadItemId) {
        if (downloadItemId > -1L) {
            try {
                for (int i = 0; i < mCurrentDownloadUrlInfo.size(); i++) {
                    DownloadItem item = mCurrentDownloadUrlInfo.get(i);
                    if (item.getmId() == downloadItemId) {
                        return item;
                    }
                }
            } catch (Exception ex) {

            }
        }
        return null;
    }

    @Override
    public void startDownloadService(final DownloadItem inDownloadItem) {
        // Posting to the Handler makes callers from any thread change the lists on the main
        // thread.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                startDownload(inDownloadItem);
            }
        });
    }

    public void setDataRefreshListner(IDownloadedDataRefrshListner dataRefreshListner) {
        mDataRefreshListner = dataRefreshListner;
    }

    public void onItemDeleted(DownloadItem inItem) {
        if (mAllDownloadingUrlInfo != null) {
            mAllDownloadingUrlInfo.remove(inItem);
        }
        // The finished flag decides which lists are searched: an unfinished item leaves the
        // current and waiting lists, a finished one the finished list. Every item also leaves the
        // all list.
        if (mCurrentDownloadUrlInfo != null && !inItem.ismIsFinished()) {
            synchronized (mCurrentDownloadUrlInfo) {
                mCurrentDownloadUrlInfo.remove(inItem);
            }
        }
        if (mFinishedDownloadUrlInfo != null && inItem.ismIsFinished()) {
            mFinishedDownloadUrlInfo.remove(inItem);
        }
        if (mWaitingDownloadUrlInfo != null && !inItem.ismIsFinished()) {
            mWaitingDownloadUrlInfo.remove(inItem);
        }
        // Deleting a running or queued item may free a slot for the next queued one.
        startAnyWaitingDownloads();
    }

    public boolean isFetchedFromDB() {
        return mIsFetchedFromDatabase;
    }

    /**
     * Static so the task holds no hidden reference to the service beyond the listener passed in.
     */
    private static class DownloadFilesTask extends AsyncTask<Void, Void, FilteredDownloadItems> {
        private IDatabaseData mDatabaseListner;

        public DownloadFilesTask(IDatabaseData inDatabaseListner) {
            mDatabaseListner = inDatabaseListner;
        }

        @Override
        protected void onPostExecute(FilteredDownloadItems result) {
            // Runs on the main thread once the read completes, passing the split result or null.
            mDatabaseListner.onDatabaseData(result);
        }

        @Override
        protected FilteredDownloadItems doInBackground(Void... params) {
            ArrayList<DownloadItem> finshedItems = new ArrayList<>();
            ArrayList<DownloadItem> downloadingItems = new ArrayList<>();
            try {
                // Reads every stored entry and splits it by the finished flag; the full list and
                // both parts share the same item objects.
                ArrayList<DownloadItem> items = SQLliteUtils.getAllEntries(DownloadDBHelper.getInstance().getReadableDatabase());
                if (items != null) {
                    // split the stored entries into finished and still downloading ones
                    for (int i = 0; i < items.size(); i++) {
                        DownloadItem item = items.get(i);
                        if (item.ismIsFinished()) {
                            finshedItems.add(item);
                        } else {
                            downloadingItems.add(item);
                        }
                    }
                    return new FilteredDownloadItems(items, downloadingItems, finshedItems);
                }
            } catch (Exception ex) {

            }
            // Reached when getAllEntries returns null or any step throws.
            return null;
        }
    }

}

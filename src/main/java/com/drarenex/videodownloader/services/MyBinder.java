package com.drarenex.videodownloader.services;

import android.os.Binder;

/**
 * Gives bound clients the service instance. getService returns null after onDestroy.
 */
public class MyBinder extends Binder {

    private DownloaderService mDowwnloaderService;

    public DownloaderService getService(){
        return mDowwnloaderService;
    }

    public void setService(final DownloaderService inDownloaderService){
        mDowwnloaderService =inDownloaderService;
    }
}

/*
 * Binder returned from onBind that gives bound clients the service instance; after the service is
 * destroyed it returns null.
 */
package com.drarenex.videodownloader.services;

import android.os.Binder;

public class MyBinder extends Binder {

    private DownloaderService mDownloaderService;

    public DownloaderService getService(){
        return mDownloaderService;
    }

    public void setService(final DownloaderService inDownloaderService){
        mDownloaderService =inDownloaderService;
    }
}

/*
 * Holds one database read split three ways: every stored item, those unfinished and those
 * finished. The service's loader task builds it and hands it to onDatabaseData.
 */
package com.drarenex.videodownloader.services;

import com.drarenex.videodownloader.entity.DownloadItem;

import java.util.ArrayList;

public class FilteredDownloadItems {
    public final ArrayList<DownloadItem> mAllDownloadingInfo;
    public final ArrayList<DownloadItem> mCurDownloadingInfo;
    public final ArrayList<DownloadItem> mFinshedDownloadingInfo;


    public FilteredDownloadItems(ArrayList<DownloadItem> allDownloadInfo,final ArrayList<DownloadItem> curDownloadingInfo,final ArrayList<DownloadItem> finshedDownloadingInfo){
        mAllDownloadingInfo = allDownloadInfo;
        mCurDownloadingInfo = curDownloadingInfo;
        mFinshedDownloadingInfo =finshedDownloadingInfo;
    }

}

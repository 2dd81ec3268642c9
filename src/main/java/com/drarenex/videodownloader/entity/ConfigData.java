/*
 * Holds configuration values (video player lists, update info, install dialog texts, base and
 * search URLs, external downloaders) that are set once through the constructor; every field is
 * final except the external downloader list. The static helper asks PlayerConfig whether a refresh
 * is due and, only then, runs PlayerConfig's player config download on a new background thread.
 */
package com.drarenex.videodownloader.entity;

import com.drarenex.videodownloader.utils.PlayerConfig;

import java.util.ArrayList;

public class ConfigData {
	public final ArrayList<String> mDownloadedVideoPlayer;
	public final ArrayList<String> mPreviewVideoPlayer;
	public final UpdateInfo mUpdateInfo;
	public final String mInstallDialogTitle ;
	public final String mInstallDialogDescription;
	public final String mMarketBaseUrl;
	public final String mSearchBaseUrl;
	/**
	 * Not final, unlike the other fields, so this list reference can be replaced after
	 * construction.
	 */
	public ArrayList<String> mExternalDownloader;
	public final String mDefaultSearchUrl;
	
	public ConfigData(ArrayList<String> inDownloadedVideoPlayer,
			ArrayList<String> inPreviewVideoPlayer, UpdateInfo inUpdateInfo,String inInstallDialogTitle,String inInstallDialogDescription,String inMarketBaseUrl,String inSearchBaseUrl,ArrayList<String> inExternalDownloader,String inDefaultSearchUrl) {
		super();
		mDownloadedVideoPlayer = inDownloadedVideoPlayer;
		mPreviewVideoPlayer = inPreviewVideoPlayer;
		mUpdateInfo = inUpdateInfo;
		mInstallDialogTitle = inInstallDialogTitle;
		mInstallDialogDescription = inInstallDialogDescription;
		mMarketBaseUrl = inMarketBaseUrl;
		mSearchBaseUrl = inSearchBaseUrl;
		mExternalDownloader = inExternalDownloader;
		mDefaultSearchUrl = inDefaultSearchUrl;
	}

	public static void downloadPlayerConfig() {
		try {
			// The refresh check runs on the caller's thread and only the download runs on the new
			// thread. Any exception from the check or from starting the thread is swallowed, so
			// callers never see a failure.
			if(PlayerConfig.shouldRefreshPlayerConfig()) {
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						PlayerConfig.downloadPlayerConfig();
					}
				});
				thread.start();
			}
		}catch (Exception e) {
		}
	}

}

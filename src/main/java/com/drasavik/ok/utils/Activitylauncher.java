/*
 * Builds explicit intents for the app's screens (browser, settings, folder list, player, video
 * details) and for the store page, then starts them from whatever Context the caller passes.
 * Screens that report back are started with startActivityForResult and a request code when the
 * context is an Activity, and with plain startActivity otherwise. The public string keys name the
 * extras each target reads. The player gets its data partly through extras and partly through the
 * static VideoCacheUtils.smCurMediaItem, which launchPlayerActivity sets before starting it.
 */
package com.drasavik.ok.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drasavik.ok.AppSettingsActivity;
import com.drasavik.ok.FolderVideoActivity;
import com.drasavik.ok.PlayerActivity;
import com.drasavik.ok.PrivateBrowserActivity;
import com.drasavik.ok.VideoDetailsActivity;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.media.VideoCacheUtils;
import com.drasavik.ok.netlinkentity.PlayerLinkUtility;

public class Activitylauncher {

    public static final String MEDIAL_FOLDER_EXTRA = "mediaitems";
    public static final String VIDEO_EXTRA = "VIDEO_EXTRA";
    public static final String MEDIA_FOLDER_POSITION = "MEDIA_FOLDER_POSITION";
    public static final String MEDIA_FOLDER_VIDEO_PATH = "MEDIA_FOLDER_VIDEO_PATH";
    public static final String STARTED_VIDEO_PLAYER = "Activitylauncher.mStartedVideoPlayback";
    /**
     * Headers passed to the player
     */
    public static final String PLAYER_HEADERS = "Activitylauncher.player_headers";

    /**
     * Request codes let the calling activity's onActivityResult tell which launched screen has
     * returned.
     */
    public static final int REQUEST_CODE_BROWSER_ACTIVITY = 200 ;

    public static final String FOLDER_DELETED_VIDEOS_EXTRA = "FOLDER_DELETED_VIDEOS_EXTRA";


    public static final int REQUEST_CODE_FOLDER_VIDEO_ACTIVITY = 201 ;
    public static final int REQUEST_CODE_SETTINGS_ACTIVITY = 201 ;

    /**
     * The page to open travels as Intent.EXTRA_TEXT. With a null url the extra is left out and the
     * browser starts without one; the result comes back under REQUEST_CODE_BROWSER_ACTIVITY.
     */
    public static void startBrowserActivity(FragmentActivity inContext , String url)
    {
        Intent intent = new Intent();
        if(url != null)
            intent.putExtra(Intent.EXTRA_TEXT , url);
        intent.setClass(inContext,PrivateBrowserActivity.class);
        inContext.startActivityForResult(intent,Activitylauncher.REQUEST_CODE_BROWSER_ACTIVITY);
    }
    public static void showSettings(Context inContext)
    {
        Intent intent = new Intent();
        intent.setClass(inContext, AppSettingsActivity.class);
        // Only an Activity can receive a result, so any other context falls back to startActivity
        // and gets no result.
        if(inContext instanceof Activity)
        {
            ((Activity)inContext).startActivityForResult(intent, Activitylauncher.REQUEST_CODE_SETTINGS_ACTIVITY);
        }
        else {
            inContext.startActivity(intent);
        }
    }

    public static void launchFolderVideodActivity(Context inContext,MediaFolder item)
    {
        Intent intent = new Intent();
        intent.putExtra(Activitylauncher.MEDIAL_FOLDER_EXTRA, item);
        intent.setClass(inContext, FolderVideoActivity.class);
        if(inContext instanceof Activity)
            ((Activity)inContext).startActivityForResult(intent,Activitylauncher.REQUEST_CODE_FOLDER_VIDEO_ACTIVITY);
        else
        inContext.startActivity(intent);
    }

    public static void launchPlayerActivity(Context inContext, VideoFile videoFile, int pos , MediaFolder inMediaItems)
    {
        // The whole folder is handed over through this static field rather than as an extra. Only
        // the chosen file's path and its position in the folder go into the intent, so the field
        // must be set before the player starts.
        VideoCacheUtils.smCurMediaItem = inMediaItems;

        Intent intent = new Intent();
        intent.putExtra(Activitylauncher.MEDIA_FOLDER_VIDEO_PATH, videoFile.getPath());
        intent.putExtra(Activitylauncher.MEDIA_FOLDER_POSITION, pos);
        intent.setClass(inContext, PlayerActivity.class);
        inContext.startActivity(intent);
    }

    /**
     * Each optional argument uses -1 to mean not set (AdmobAds.NO_ADS is also -1), and an unset
     * argument is left out of the intent, so the player sees that key as absent. For example,
     * launchPlayer(ctx, url, null, AdmobAds.NO_ADS, -1, 5, -1) puts only the URL and
     * REWARDED_AD_DELAY = 5 into the intent.
     */
    public static void launchPlayer(Context inContext , String url , Bundle inPlayerHeaders , int inAdType , int inAdPos , int inRewardedAdDelay , int inBannerAdDelay)
    {
        Intent intent = new Intent();
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, url);
        intent.setClass(inContext, PlayerActivity.class);
        if(inPlayerHeaders != null)
        intent.putExtra(Activitylauncher.PLAYER_HEADERS, inPlayerHeaders);
        if(inAdType != AdmobAds.NO_ADS)
            intent.putExtra(AdmobAds.INTENT_EXTRA_AD_TYPE,inAdType);
        if(inAdPos != -1)
            intent.putExtra(AdmobAds.INTENT_EXTRA_BANNER_AD_POS ,inAdPos);
        if(inRewardedAdDelay != -1)
            intent.putExtra(AdmobAds.REWARDED_AD_DELAY , inRewardedAdDelay);
        if(inBannerAdDelay != -1)
            intent.putExtra(AdmobAds.INTENT_EXTRA_BANNER_AD_DELAY,inBannerAdDelay);
        inContext.startActivity(intent);
    }

    public static void launchVideoDetails(Context inContext , VideoFile videoFile)
    {
        Intent intent = new Intent();
        intent.putExtra(Activitylauncher.VIDEO_EXTRA, videoFile);
        intent.setClass(inContext, VideoDetailsActivity.class);
        inContext.startActivity(intent);
    }

    /**
     * Opens the app's own store listing by package name. It first tries the market: scheme, and if
     * no installed app handles that, opens the https store page instead. Only the first attempt is
     * inside the try.
     */
    public static void showUpdateDialog(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * A favourite's URL goes under the same key that local files use for their path, and no
     * position extra is added, so the player receives the URL the same way it receives a file
     * path.
     */
    public static void launchPlayerActivity(Context context , FavourateInfo inFavItem)
    {
        Intent intent = new Intent();
        intent.putExtra(Activitylauncher.MEDIA_FOLDER_VIDEO_PATH, inFavItem.getUrl());
        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }
}

package com.drarenex.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarenex.videodownloader.services.DownloaderService;
import com.drarenex.videodownloader.utils.VolleyUtils;

/**
 * Registered by DownloaderService for connectivity changes. When a network is there again, the
 * service is told to resume its unfinished downloads.
 */
public class NetworkConnectivityChangeBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (VolleyUtils.isOnline(context)) {
                Intent serviceIntent = new Intent(context, DownloaderService.class);
                serviceIntent.putExtra(DownloaderService.NETWORK_AVAIABLE_RESUME_DOWNLOAD, true);
                context.startService(serviceIntent);
            }
        } catch (Exception ex) {

        }
    }
}

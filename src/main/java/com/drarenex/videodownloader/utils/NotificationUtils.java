/*
 * Builds and posts download notifications through NotificationManagerCompat.
 * getNotificationBuilder makes an ongoing builder whose tap and cancel PendingIntents are keyed by
 * the item id. notify fills that builder with title, text and percent on each update and reposts
 * it under the caller's id. notifyFinished posts a dismissible one under the same id cast to int,
 * and cancel removes it. Both builder-making methods go through getContext first, so on Android O
 * and later the low-importance channel exists before anything is posted.
 */
package com.drarenex.videodownloader.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.MainDownloadTabbedActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.services.DownloaderService;

/**
 * Download notifications: one per download, keyed by the item's database id. A tap opens the
 * Downloads section; the cancel button asks DownloaderService to stop that download.
 */
public class NotificationUtils {

    public static final String CHANNEL_ID = "downloads";

    /**
     * The context, with the download channel made the first time; called where a builder is made,
     * so posting and cancelling need no channel lookup.
     */
    private static Context getContext() {
        Context context = DownloadApplication.getContext();
        // Notification channels exist only from Android O (API 26); on earlier versions
        // NotificationCompat ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating the channel only when the lookup finds none keeps each later call to a
            // single lookup.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
        return context;
    }

    private static int getPendingFlags() {
        // With FLAG_UPDATE_CURRENT, a later PendingIntent with the same request code keeps its
        // slot but takes the new extras, so a reused id carries the current item's data.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; it stops the app that fires the intent from filling
        // in or changing its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    private static PendingIntent getDownloadsIntent(Context context, int inId) {
        Intent intent = new Intent();
        intent.setClassName(MainDownloadTabbedActivity.NOTIFICATION_PACKAGE_NAME, MainDownloadTabbedActivity.NOTIFICATION_CLASSNAME);
        intent.putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, MainDownloadTabbedActivity.DOWNLOAD_FRAGMENT);
        // NEW_TASK is required to start an activity from outside an activity; CLEAR_TOP brings an
        // existing instance forward and drops the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The item id as request code gives each download its own PendingIntent instead of one
        // shared and overwritten.
        return PendingIntent.getActivity(context, inId, intent, getPendingFlags());
    }

    /**
     * A progress notification builder for one download, with the cancel button.
     */
    public static NotificationCompat.Builder getNotificationBuilder(int inIcon, long inId) {
        Context context = getContext();
        Intent cancelIntent = new Intent(context, DownloaderService.class);
        cancelIntent.putExtra(DownloaderService.ACTION_NOTIFICATION_BTN, DownloaderService.CANCEL_DOWNLOAD);
        cancelIntent.putExtra(DownloaderService.DOWNLOAD_ITEM_ID, inId);
        // The cast keeps only the low 32 bits of the database id, e.g. 4294967297 becomes 1, while
        // the full long id still travels in the DOWNLOAD_ITEM_ID extra.
        PendingIntent cancelPendingIntent = PendingIntent.getService(context, (int) inId, cancelIntent, getPendingFlags());

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_download)
                .setContentIntent(getDownloadsIntent(context, (int) inId))
                .addAction(inIcon != 0 ? inIcon : R.drawable.ic_stat_download, context.getString(R.string.cancel), cancelPendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    public static void notify(String inTitle, String inText, String inTicker, int inProgress, int inId,
                              NotificationCompat.Builder inBuilder) {
        // inProgress is read as a percent of a maximum of 100, and the bar is determinate, so 40
        // fills it to 40%.
        inBuilder.setContentTitle(inTitle)
                .setContentText(inText)
                .setTicker(inTicker)
                .setProgress(100, inProgress, false);
        // Posting under an id already shown replaces that notification, so each update swaps it in
        // place; inId must match the (int) item id that notifyFinished and cancel use.
        NotificationManagerCompat.from(DownloadApplication.getContext()).notify(inId, inBuilder.build());
    }

    public static void notifyFinished(DownloadItem inItem) {
        Context context = getContext();
        int id = (int) inItem.getmId();
        // A fresh builder, so the finished notification has no cancel action and is not ongoing;
        // AutoCancel removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_download)
                .setContentTitle(inItem.getmFileName())
                .setContentText(context.getString(R.string.download_finished_msg, inItem.getmSizeInfoDisplay()))
                .setContentIntent(getDownloadsIntent(context, id))
                .setAutoCancel(true);
        // Posted under the same int id as the progress notification, so it takes that
        // notification's place.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /**
     * inId has to be the int the notification was posted under, i.e. the item id cast to int.
     */
    public static void cancel(int inId) {
        NotificationManagerCompat.from(DownloadApplication.getContext()).cancel(inId);
    }
}

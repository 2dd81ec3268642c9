/*
 * Creates video thumbnails for views on a background thread, newest request first, with at most
 * six per run. Each thumbnail is first looked up in the stored cache under the hash of the video
 * path. If it is not there, it is created with ThumbnailUtils at MINI_KIND size and saved as bytes
 * under VIDEO_THUMB_IMAGES. The result is set on the view only if the view still shows the same
 * path, and it is also put in DownloadedThumbImageCache, even when null. At the end the thread
 * tells DownloadedThumbImageCache it has stopped.
 */
package com.drarenex.videodownloader.threads;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.utils.DownloadedThumbImageCache;
import com.drarenex.videodownloader.utils.ImageCache;
import com.drarenex.videodownloader.utils.VolleyUtils;

import java.util.Stack;

public class ThumbImageCreatorThread extends Thread {

    /**
     * Stays null when the constructor gets null. run's isEmpty call then throws, the outer catch
     * takes it, and the thread only reports that it stopped.
     */
    private Stack<ImageDownloadbleView> mDownloadList;
    public static final String VIDEO_THUMB_IMAGES = "VideoThumbImages";
    /**
     * How many more entries this run may pop; it drops by one for each popped entry.
     */
    private int mAtmost;
    private boolean mStopped;
    
    public ThumbImageCreatorThread(final ImageDownloadbleView inDownloadItem) {

        mAtmost = 6;
        if (inDownloadItem != null) {
            mDownloadList = new Stack<ImageDownloadbleView>();
            mDownloadList.push(inDownloadItem);

        }
    }

    public void addItem(final ImageDownloadbleView inDownloadItem) {

        // A list of more than 10 views is cleared before the new one is added, and a view already
        // queued is not pushed twice.
        if (mDownloadList != null && mDownloadList.size() > 10)
            mDownloadList.clear();

        if (mDownloadList != null && inDownloadItem != null && !mDownloadList.contains(inDownloadItem))
            mDownloadList.push(inDownloadItem);
    }

    public void run() {

        try {
            while (!mDownloadList.isEmpty() && mAtmost > 0 && !mStopped) {
                
                ImageDownloadbleView downloadItem = mDownloadList.pop();
                if (downloadItem != null) {
                    try {
                        String url = downloadItem.getUrl();
                        // The key is the decimal text of the path's hashCode, so a path hashing to
                        // -123 is stored under "-123".
                        String hashCode = String.valueOf(url.hashCode());
                        Bitmap thumb = ImageCache.getStoredBitmap(hashCode, VIDEO_THUMB_IMAGES);

                        if(thumb == null) {
                            
                               thumb = ThumbnailUtils.createVideoThumbnail(url,
                                       MediaStore.Video.Thumbnails.MINI_KIND);
                               if (thumb != null) {
                                   
                                   final byte[] imageByteArray = VolleyUtils.getBytesFromBitmap(thumb);
                                   VolleyUtils.cacheFile(hashCode, imageByteArray, VIDEO_THUMB_IMAGES);
                               }
                        }
                            
                       // The view may have been recycled for another url meanwhile
                       String curUrl = downloadItem.getUrl();
                       if(curUrl != null && curUrl.equalsIgnoreCase(url))
                           downloadItem.setBitmapImage(thumb);
                       
                       DownloadedThumbImageCache.setBitmap(url, thumb);
                            
                        } catch (Exception | Error e) {
                        }
                }
                   
                mAtmost--;
            }
        } catch (Exception e) {

        }
        DownloadedThumbImageCache.stopThead();
    }
        
    /**
     * Only sets the flag. A thumbnail already being made is finished, and the loop stops before
     * the next one.
     */
    public void stopThread() {
        
        mStopped = true;
    }
}

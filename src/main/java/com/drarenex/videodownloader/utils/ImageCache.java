package com.drarenex.videodownloader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.threads.ImageDownloader;

/**
 * Logos of the web lists: bitmaps kept in memory by URL, missing ones fetched by one
 * ImageDownloader thread that all views feed in turn.
 */
public class ImageCache {

    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static ImageDownloader mImageDownloader;

    /**
     * Shows the logo of inUrl in the view: at once from memory, else the view is cleared and the
     * download thread fetches it (from the disk cache first when inCache is true). The view must
     * already hold inUrl (setmUrl), which the thread checks before it sets the bitmap.
     */
    public static void setBitmap(String inUrl, ImageDownloadbleView inView, boolean inCache) {
        if (inView == null)
            return;
        Bitmap bitmap = inUrl != null ? mMemoryCache.get(inUrl) : null;
        inView.setImageBitmap(bitmap);
        if (bitmap != null || inUrl == null)
            return;
        synchronized (ImageCache.class) {
            if (mImageDownloader == null) {
                mImageDownloader = new ImageDownloader(inView, inCache);
                mImageDownloader.start();
            } else {
                mImageDownloader.download(inView, inCache);
            }
        }
    }

    public static void addImage(String inUrl, Bitmap inBitmap) {
        if (inUrl != null && inBitmap != null) {
            mMemoryCache.put(inUrl, inBitmap);
        }
    }

    /**
     * Called by the download thread as it ends, so the next request starts a new one.
     */
    public static void clearThreadVariable(ImageDownloader inThread) {
        synchronized (ImageCache.class) {
            if (mImageDownloader == inThread) {
                mImageDownloader = null;
            }
        }
    }

    /**
     * The image at inUrl: from the disk cache when inCache is true and it is there, else from the
     * network (and then saved to the disk cache when inCache is true). Null on failure.
     */
    public static Bitmap getImageFromUrl(String inUrl, boolean inCache) {
        if (inCache) {
            Bitmap stored = getStoredBitmap(inUrl, VolleyUtils.FOLDER_IMAGE_CACHE);
            if (stored != null)
                return stored;
        }
        byte[] data = VolleyUtils.getDataFromServer(inUrl);
        if (data == null)
            return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && inCache) {
            VolleyUtils.cacheFile(inUrl, data, VolleyUtils.FOLDER_IMAGE_CACHE);
        }
        return bitmap;
    }

    /**
     * The bitmap VolleyUtils.cacheFile saved under inKey in inFolder, or null.
     */
    public static Bitmap getStoredBitmap(String inKey, String inFolder) {
        byte[] data = VolleyUtils.getFileData(inKey, inFolder);
        if (data == null)
            return null;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}

package com.drarenex.videodownloader.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.threads.ThumbImageCreatorThread;

/**
 * Video thumbnails by file path: kept in memory, missing ones made by one
 * ThumbImageCreatorThread that all views feed in turn.
 */
public class DownloadedThumbImageCache {

    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static ThumbImageCreatorThread mThumbThread;

    /**
     * Shows the thumbnail of the path the view holds (setmUrl): at once from memory, else the
     * view is cleared and the thread makes it. A null path clears the image.
     */
    public static void getImage(ImageDownloadbleView inView) {
        if (inView == null)
            return;
        String path = inView.getUrl();
        Bitmap bitmap = path != null ? mMemoryCache.get(path) : null;
        inView.setImageBitmap(bitmap);
        if (bitmap != null || path == null)
            return;
        synchronized (DownloadedThumbImageCache.class) {
            if (mThumbThread == null) {
                mThumbThread = new ThumbImageCreatorThread(inView);
                mThumbThread.start();
            } else {
                mThumbThread.addItem(inView);
            }
        }
    }

    public static void setBitmap(String inPath, Bitmap inBitmap) {
        if (inPath != null && inBitmap != null) {
            mMemoryCache.put(inPath, inBitmap);
        }
    }

    /**
     * Forgets the thumbnail thread, so the next request starts a new one; the thread calls this as
     * it ends. Called from elsewhere, it also stops the thread after its current item.
     */
    public static void stopThead() {
        Thread current = Thread.currentThread();
        ThumbImageCreatorThread thread;
        synchronized (DownloadedThumbImageCache.class) {
            if (current instanceof ThumbImageCreatorThread) {
                // An ending thread forgets only itself, never a newer one.
                if (mThumbThread == current)
                    mThumbThread = null;
                return;
            }
            thread = mThumbThread;
            mThumbThread = null;
        }
        if (thread != null) {
            thread.stopThread();
        }
    }
}

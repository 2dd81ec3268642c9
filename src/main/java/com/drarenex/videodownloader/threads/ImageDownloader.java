/*
 * Loads bitmaps for views from their URLs on a background thread. Views are kept as weak
 * references on a stack, so the view added last is served first and a view that has been collected
 * is skipped. A loaded bitmap is set on the view only if the view still shows the same URL, and it
 * is added to ImageCache either way. When the loop ends, the thread removes itself from
 * ImageCache.
 */
package com.drarenex.videodownloader.threads;

import android.graphics.Bitmap;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.utils.ImageCache;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ImageDownloader extends Thread {

    private Stack<WeakReference<ImageDownloadbleView>> mStack;
    /**
     * How many more entries run may pop. It starts at MAX_COUNT, drops by one for each popped
     * entry, and run stops at zero even if views remain.
     */
    private int maxDownload;
    public static final int MAX_COUNT = 15;
    private boolean mCache;
    
    public ImageDownloader(final ImageDownloadbleView inDownloader, final boolean inCache) {

        mStack = new Stack<WeakReference<ImageDownloadbleView>>();

        if (inDownloader != null) {

            mStack.add(new WeakReference<ImageDownloadbleView>(inDownloader));

        }
        maxDownload = MAX_COUNT;
        mCache = inCache;
    }

    public void download(final ImageDownloadbleView inView, final boolean inCache) {

        mCache = inCache;
        try {
            if (mStack != null) {
                // A stack holding more than MAX_COUNT entries is emptied before the new view is
                // pushed, so the older requests are dropped.
                if(mStack.size() > MAX_COUNT)
                    mStack.clear();
                mStack.add(new WeakReference<ImageDownloadbleView>(inView));
            }
            
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Each request adds one to the budget only while it is below 5. For example, a budget of 3
        // becomes 5 after two calls, and a budget still at 15 is left alone.
        if (maxDownload < 5)
            maxDownload++;
    }

    public void run() {

        Bitmap bitmap;

        while (mStack != null && !mStack.isEmpty() && maxDownload > 0) {
                try {

                    WeakReference<ImageDownloadbleView> weakReference = mStack.pop();
                    ImageDownloadbleView data = weakReference.get();
                    if (data != null) {
                        String url = data.getUrl();
                        if (url != null) {

                            bitmap = ImageCache.getImageFromUrl(url, mCache);
                            String curUrl = data.getUrl();
                            if (data != null) {

                                // The URL is read again after the load, because the view may have
                                // been given another URL meanwhile. The comparison ignores case.
                                if (curUrl != null && url.equalsIgnoreCase(curUrl)) {

                                    data.setBitmapImage(bitmap);
                                }
                                ImageCache.addImage(url, bitmap);
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            // Counted for every popped entry, including collected views and failed loads.
            maxDownload--;
        }
        
        ImageCache.clearThreadVariable(this);
    }
}

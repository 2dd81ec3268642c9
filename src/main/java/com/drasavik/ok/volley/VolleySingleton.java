/*
 * Keeps one Volley request queue and one image loader for the app, created on the first
 * getInstance call from the application context. The queue stores HTTP cache entries in a logos
 * folder under external cache storage, or under internal cache storage when there is none. It is
 * started at once. The image loader shares that queue and keeps bitmaps in a memory cache.
 */
package com.drasavik.ok.volley;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.drasavik.ok.HDVideoPlayerApplication;

import java.io.File;

public class VolleySingleton {
    private static final String DEFAULT_CACHE_DIR = "logos";
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes, given to the BitmapLruCache constructor.
     */
    private static final int IMAGE_CACHE_MAX_BYTES = 25 * 1024 * 1024;
    private static VolleySingleton mInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context){

        init(context);
    }

    private static RequestQueue newRequestQueueForDiskBasedCache(Context context) {
        File rootCache = context.getExternalCacheDir();
        if (rootCache == null) {
            rootCache = context.getCacheDir();
        }

        File cacheDir = new File(rootCache, DEFAULT_CACHE_DIR);
        // Creates the folder and any missing parents. An existing folder is left as it is.
        cacheDir.mkdirs();

        HttpStack stack = new HurlStack();
        Network network = new BasicNetwork(stack);
        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir);
        RequestQueue queue = new RequestQueue(diskBasedCache, network);
        // start launches the dispatcher threads, so requests added later run without further
        // setup.
        queue.start();

        return queue;
    }
    public static VolleySingleton getInstance(){

        if(mInstance==null){

            mInstance = new VolleySingleton(HDVideoPlayerApplication.getContext());
        }

        return mInstance;
    }
    private void init(Context context){

        ImageLoader.ImageCache imageCache = new BitmapLruCache(IMAGE_CACHE_MAX_BYTES);
        mRequestQueue = newRequestQueueForDiskBasedCache(context);
        mImageLoader = new ImageLoader(mRequestQueue, imageCache);
    }
    public RequestQueue getRequestQueue(){

        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue is not initialized");
        }
    }
    public ImageLoader getImageLoader() {

        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader is not initialized");
        }
    }
}

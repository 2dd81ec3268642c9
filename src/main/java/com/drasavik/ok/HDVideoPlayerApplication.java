package com.drasavik.ok;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarenex.videodownloader.DownloadApplication;

/**
 * The application of the manifest. Its context is the one DownloadApplication holds, so the player
 * and the downloader share a single context from the first onCreate on.
 */
public class HDVideoPlayerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadApplication.setContext(this);
    }

    /**
     * The application context; null before onCreate has run.
     */
    public static Context getContext() {
        return DownloadApplication.getContext();
    }

    /**
     * The default preferences of the app, the same ones the settings screen and Settings use.
     */
    public static SharedPreferences getDefaultPref() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public static void storeInDefaultPref(String inStringKey, String inStringData) {
        getDefaultPref().edit().putString(inStringKey, inStringData).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static String getStringPref(String inPrefKey) {
        return getDefaultPref().getString(inPrefKey, null);
    }

    public static String getStringRes(int inResId) {
        return getContext().getString(inResId);
    }
}

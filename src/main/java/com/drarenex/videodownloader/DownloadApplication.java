package com.drarenex.videodownloader;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadApplication {
    protected String userAgent;

    private static final String DOWNLODER_APP_DEFAULT_PREF = "DOWNLODER_APP_DEFAULT_PREF";

    private static Context context;

    /**
     * Key of the base URL (scheme, host and port) that takes the place of the coded config hosts;
     * absent or empty keeps them.
     */
    public static final String PREF_CONFIG_BASE_URL = "PREF_CONFIG_BASE_URL";

    /**
     * The config server URL to fetch: the coded one, or its path on the base URL that
     * PREF_CONFIG_BASE_URL names.
     */
    public static String getConfigUrl(String inCodedUrl) {
        String base = getStringInDefaultPref(PREF_CONFIG_BASE_URL);
        if (base == null || base.isEmpty()) {
            return inCodedUrl;
        }
        return base.replaceAll("/+$", "") + java.net.URI.create(inCodedUrl).getPath();
    }

    /**
     * Requires setContext or setContextFromService to have run first; while the context is still
     * null this call throws.
     */
    public static SharedPreferences getDefaultPref(){
        return context.getSharedPreferences(DOWNLODER_APP_DEFAULT_PREF, Context.MODE_PRIVATE);
    }



    /**
     * Fills the context only if none is set yet, so a context already set through setContext is
     * kept.
     */
    public static void setContextFromService(Context context) {
        if (DownloadApplication.context==null){
            DownloadApplication.context=context;
        }
    }

    public static void setContext(Context context) {
        DownloadApplication.context = context;
    }

    public static Context getContext(){
        // Hands out the application context, never the stored one; null before any context is set.
        return context != null ? context.getApplicationContext() : null;
    }
    public static void storeInDefaultPref(String inStringKey,String inStringData){
        getDefaultPref().edit().putString(inStringKey,inStringData).apply();
    }

    public static String getStringInDefaultPref(String inPrefKey){
        return getDefaultPref().getString(inPrefKey,null);
    }
}

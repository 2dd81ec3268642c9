/*
 * Turns a JSON configuration string into a list of web video entries plus one search URL and
 * search text. parseData first checks the "apps" value with Utility.checkAppsInstalled. That
 * result decides whether the search fields come from "isearch"/"istr" or from "dsearch"/"dstr",
 * and whether entries flagged invisible are kept. It then walks the required "list" array and
 * builds one VideoFromWeb per element that passes the visibility rule. isShowable decides the
 * visibility of hidden entries that have a positive hide time.
 */
package com.drarenex.videodownloader.entity;

import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFromWebData {

    public ArrayList<VideoFromWeb> mWebVideosList = null;
    public String mSearchString = null;
    public String mSearchUrl = null;

    public static VideoFromWebData parseData(String inData) throws JSONException {
        
        JSONObject pluginData = new JSONObject(inData);
        VideoFromWebData videoData = new VideoFromWebData();
        videoData.mWebVideosList = new ArrayList<VideoFromWeb>();
        
        boolean isAppInstalled = false;
        // When "apps" is absent, isAppInstalled stays false, so the "d" keys and the hide-time
        // rule apply.
        if (pluginData.has("apps")) {
            String apps = pluginData.getString("apps");
            isAppInstalled = Utility.checkAppsInstalled(apps);
        }
        
        // search url and text depend on whether one of the listed apps is installed
        if (isAppInstalled) {
            if (pluginData.has("isearch")) {
                videoData.mSearchUrl = pluginData.getString("isearch");
            }
            
            if (pluginData.has("istr")) {
                videoData.mSearchString = pluginData.getString("istr");
            }
        } else {
            if (pluginData.has("dsearch")) {
                videoData.mSearchUrl = pluginData.getString("dsearch");
            }
            
            if (pluginData.has("dstr")) {
                videoData.mSearchString = pluginData.getString("dstr");
            }
            
        }
        
        // getJSONArray throws JSONException when "list" is missing, so the whole parse fails
        // instead of returning an empty list.
        JSONArray pluginApps = pluginData.getJSONArray("list");
        for (int i = 0; i < pluginApps.length(); i++) {
            JSONObject pluginApp = pluginApps.getJSONObject(i);
            // plugin details
            
            int timeToHide = pluginApp.optInt("th");
            
            boolean isInvisible = false;
            if (pluginApp.optInt("inv") == 1) {
                 isInvisible = true;
            }
            
            String title = pluginApp.optString("t");
            String desc = pluginApp.optString("d");
            // "u" is the only entry field read with getString, so an element without it aborts the
            // parse; the opt reads fall back to 0 or an empty string.
            String url = pluginApp.getString("u");
            String logoUrl = pluginApp.optString("lu");
            boolean isApp = false;
            if (pluginApp.optInt("ia") == 1) {
                isApp = true;
            }
            boolean isShowUrl = false;
            if (pluginApp.optInt("surl") == 1) {
                isShowUrl = true;
            }
            boolean isImgAdversment = false;
            if (pluginApp.optInt("ii") == 1) {
                isImgAdversment = true;
            }
            
            String dialogMsg = null;
            // "dmsg" holds the name of another top-level key in the root object, and that key's
            // value is the message. An empty or absent message leaves dialogMsg null.
            if (pluginApp.has("dmsg")) {
                String dialogMsgKey = pluginApp.getString("dmsg");
                if (dialogMsgKey != null && pluginData.has(dialogMsgKey)) {
                    String msg = pluginData.getString(dialogMsgKey);
                    
                    if (msg != null && !msg.isEmpty()) {
                        dialogMsg = msg;
                    }
                }
            }

            // Hidden entries are always kept when an app is installed. Otherwise the hide time
            // decides: with inv=1 and th=0 (or "th" absent) the entry is dropped, and with th=5 it
            // is added only if Utility.isAppEligibleForFullVersion(5) returns true.
            if (isInvisible) {
                if (isAppInstalled) {
                    videoData.mWebVideosList.add(new VideoFromWeb(title, desc, url, logoUrl, isApp, isImgAdversment, dialogMsg, isShowUrl));
                } else {
                    if (timeToHide <= 0) {
                        // dont add
                    } else if (isShowable(timeToHide)) {
                        videoData.mWebVideosList.add(new VideoFromWeb(title, desc, url, logoUrl, isApp, isImgAdversment, dialogMsg, isShowUrl));
                    }
                }

            } else {
                videoData.mWebVideosList.add(new VideoFromWeb(title, desc, url, logoUrl, isApp, isImgAdversment, dialogMsg, isShowUrl));
            }
        }
        return videoData;
    }

    /**
     * Returns true for 0, delegates positive values to Utility.isAppEligibleForFullVersion, and
     * returns false for negatives. parseData only calls it with positive values.
     */
    private static boolean isShowable(int timeToHide) {
        boolean toShow = timeToHide == 0 ;
        if (timeToHide > 0) {
            toShow = Utility.isAppEligibleForFullVersion(timeToHide);
        }
        
        return toShow;
    }
}

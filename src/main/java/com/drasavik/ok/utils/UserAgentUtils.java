/*
 * Chooses the User-Agent string for web requests from a setting that may be empty, "0", a Firefox
 * version number or a full user-agent string. Empty or missing values give DEFAULT_USER_AGENT and
 * "0" gives the device's WebView user agent. A number is put into the default Firefox string, and
 * any other text is used as given.
 */
package com.drasavik.ok.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drarenex.videodownloader.utils.Utility;
import com.drasavik.ok.HDVideoPlayerApplication;

import java.util.Set;

public class UserAgentUtils {

    /**
     * Default UA
     * Windows --> 6.1 (Windows7)
     * x64
     * Firefox  --> 53 --> Version
     * Gecko  --> 20100101
     */
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0";

    public static String getProperUserAgent(String userAgentStr) {
        if (userAgentStr == null || TextUtils.isEmpty(userAgentStr)) {
            return DEFAULT_USER_AGENT;
        }
        if(userAgentStr.equalsIgnoreCase("0"))
        {
            return getDeviceDefault(HDVideoPlayerApplication.getContext());
        }
        return getUserAgent(userAgentStr);
    }

    /**
     * Looks for a "User-Agent" key in any letter case and resolves its value. It returns null when
     * there is no such key or its value is "0", and DEFAULT_USER_AGENT when the value is null or
     * empty.
     */
    public static String getUserAgent(Bundle inBundle) {
        String USER_AGENT = "User-Agent";
        Set<String> keys = inBundle.keySet();
        String userAgent = null;
        for (String key : keys) {
            if (!key.equalsIgnoreCase(USER_AGENT))
                continue;
            String userAgentVersion = inBundle.getString(key);
            // "0" selects the device default, which is left to the caller
            if (userAgentVersion == null || userAgentVersion.isEmpty() || !userAgentVersion.equalsIgnoreCase("0")) {
                userAgent = getUserAgent(userAgentVersion);
                break;
            }
        }
        return userAgent;
    }

    public static String getUserAgent(String inFireFoxVersion) {
        if (inFireFoxVersion == null || inFireFoxVersion.isEmpty()) {
            return DEFAULT_USER_AGENT;
        }

        int fireFoxVersionInt = Utility.getInt(inFireFoxVersion, -1);
        // A value that is not a version number is used as the user agent itself
        if (fireFoxVersionInt == -1)
            return inFireFoxVersion;
        // replaceAll matches "53" at both places it appears, so "60" yields rv:60.0 and
        // Firefox/60.0. Gecko/20100101 contains no 53 and is left unchanged.
        return DEFAULT_USER_AGENT.replaceAll("53", inFireFoxVersion);
    }

    /**
     * Device user agent cached after the first successful WebView read; it stays null while reads
     * fail.
     */
    private static String smDeviceDefaultUserAgent;

    /**
     * Creating a WebView can throw an Exception or an Error, and both are swallowed. A fixed
     * Android WebView string built from Build.VERSION.RELEASE is then returned without being
     * cached, so the next call tries the WebView again.
     */
    public static String getDeviceDefault(Context inContext) {
        try {
            if (smDeviceDefaultUserAgent != null) {
                return smDeviceDefaultUserAgent;
            }
            WebView webView = new WebView(inContext);
            smDeviceDefaultUserAgent = webView.getSettings().getUserAgentString();
            return smDeviceDefaultUserAgent;
        } catch (Exception |  Error ignore) {
        }
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/52.0.2743.98 Mobile Safari/537.36";
    }

}

/*
 * Holds the settings decoded for one link: a key/value map of parse options, request headers,
 * token headers and an optional player Bundle. All four are kept as the very instances passed in.
 * Four integer ad settings are read once, in the constructor, from the key/value map, so later
 * putKeyValue calls don't change them. Parsers such as LinkfromMMSCBParser read their options
 * through getValue.
 */
package com.drasavik.ok.netlinkentity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;

public class DecodedUrlInfo {
    private HashMap<String, String> header;
    private HashMap<String, String> keyValue;
    private final HashMap<String, String> tokenHeaders;
    private final Bundle playerHeader;

    private int mAdmobAdType;
    private int mAdmobAdPosition;
    private int mAdmobRewaredAdDelay;
    private int mAdmobBannerAdDelay;

    public DecodedUrlInfo(HashMap<String, String> keyValues,@NonNull
                          HashMap<String, String> header,@NonNull HashMap<String, String> tokenHeaders,@Nullable Bundle playerHeaders) {
        this.header = header;
        this.keyValue = keyValues;
        this.tokenHeaders = tokenHeaders;
        playerHeader = playerHeaders;

        // When keyValues is null the four ad fields keep Java's default of 0. Otherwise each is
        // read from its "adm-..." entry through PlayerLinkUtility, with -1 passed as the second
        // argument.
        if(keyValues != null) {
            mAdmobAdType = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get("adm-typ"), -1);
            mAdmobAdPosition = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get("adm-pos"), -1);
            mAdmobRewaredAdDelay = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get("adm-rwd-dly"), -1);
            mAdmobBannerAdDelay = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get("adm-ban-dly"), -1);
        }
    }

    /**
     * Null or empty keys and values are dropped silently, so an entry can't be cleared or set to
     * an empty string through these methods.
     */
    public void putHeader(String key, String value){
       if(key != null && value != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) )
           header.put(key, value);
    }
    public void putKeyValue(String key, String value){
       if(key != null && value != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
           keyValue.put(key, value);
    }

    /**
     * The live map is returned, so changes a caller makes to it show up in this object.
     */
    public HashMap<String, String> getHeader() {
        return header;
    }

    public HashMap<String, String> getKeyValue() {
        return keyValue;
    }

    public HashMap<String, String> getTokenHeaders() {
        return tokenHeaders;
    }


    /**
     * Returns null when the map or the key is null as well as when the key is absent, so callers
     * can't tell these cases apart.
     */
    public String getValue(String key) {
       return keyValue != null && key != null?keyValue.get(key):null;
    }

    public Bundle getPlayerHeader(){
        return playerHeader;
    }

    public int getAdmobAdPosition() {
        return mAdmobAdPosition;
    }

    public int getAdmobAdType() {
        return mAdmobAdType;
    }

    public int getAdmobRewaredAdDelay() {
        return mAdmobRewaredAdDelay;
    }

    public int getAdmobBannerAdDelay() {
        return mAdmobBannerAdDelay;
    }
}

package com.drarenex.videodownloader.utils;

public class Constants {

    public static final String DEFAULT_SEARCH_ENGINE = "https://www.google.com/search?q=";

    /**
     * The search base that the query is appended to: the config's one when it has one, else
     * DEFAULT_SEARCH_ENGINE. Never null.
     */
    public static String getDefaultSearchEngine() {
        String searchBase = PlayerConfig.getDefaultSearchEngine();
        if (searchBase == null || searchBase.trim().isEmpty())
            return DEFAULT_SEARCH_ENGINE;
        return searchBase;
    }
}

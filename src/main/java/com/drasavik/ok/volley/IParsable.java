package com.drasavik.ok.volley;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * EVERY POJO Class which is to be parsed using server response , it must implement this interface
 */
public interface IParsable {
    /**
     * Fills this object from raw response text and may throw on malformed input.
     */
    boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException;
    /**
     * When true, GsonRequest writes the raw text to the file cache.
     */
    boolean shouldCache();
}

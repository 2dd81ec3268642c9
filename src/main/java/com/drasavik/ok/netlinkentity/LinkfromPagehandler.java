/*
 * Scans a fetched page for quoted links that contain a search string, such as a playlist
 * extension, and keeps up to five of them in page order. When the string is absent the page is
 * flagged, and Util decides whether it looks like a blocked page. The referer for a following
 * request is stored separately by setNextReferer and read back with getNextRefererUrl.
 */
package com.drasavik.ok.netlinkentity;

import com.drasavik.ok.media.Util;
import com.drasavik.ok.volley.IParsable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LinkfromPagehandler implements IParsable{
    private ArrayList<String> mUrlsInPage;
    private String nextRefererUrl ;
    public boolean mIsNotPresentAtStart;
    public boolean mIsGovBlocked;
/**
 * The "m3u8" initial value is always replaced by the constructor argument.
 */
private String mValue = "m3u8";
    public LinkfromPagehandler(String inValue) {
        mValue = inValue;
    }

    public ArrayList<String> getUrlsInPage() {
        return mUrlsInPage;
    }

    public String getNextRefererUrl() {
        return nextRefererUrl;
    }

    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
        int indexofString = inData.indexOf(mValue);
        if(indexofString == -1){
            mIsNotPresentAtStart = true;
            mIsGovBlocked = Util.isGovBloackedUrl(inData);
        }
        int i = 0;
        // A new list is made on each call, so results from an earlier parse are dropped; the list
        // is empty when the value is missing.
        mUrlsInPage = new ArrayList<>();
        // Collect up to 5 quoted URLs that contain the search value
        while (indexofString > -1 && i < 5){
            int lastIndexOfQuote = inData.indexOf("\"", indexofString);
            int firstIndexOfString = inData.lastIndexOf("\"", lastIndexOfQuote-1);
            String url = lastIndexOfQuote > -1 ? inData.substring(firstIndexOfString+1,lastIndexOfQuote) : "";
            url = url.trim();
            // Links not starting with http, rtmp or rtsp get a second try between single quotes.
            // This includes the empty string left when no double quote follows.
            if(!(url.startsWith("http") || url.startsWith("rtmp") || url.startsWith("rtsp"))){
                int lastindexOfsingleQuote = inData.indexOf("'", indexofString);
                int firstIndexOfSingleQuote = inData.lastIndexOf("'", lastindexOfsingleQuote-1);
                if (lastindexOfsingleQuote == -1 && lastIndexOfQuote == -1) {
                    break; // no quote follows the value
                }
                // with no single quote after it, the double-quoted link is kept as it is
                if (lastindexOfsingleQuote > -1) {
                    url = inData.substring(firstIndexOfSingleQuote+1,lastindexOfsingleQuote);
                    // the scan goes on after the quote that closed this link
                    lastIndexOfQuote = lastindexOfsingleQuote;
                }
                mUrlsInPage.add(url.trim());
            }else{
                mUrlsInPage.add(url);
            }
           // Cutting the text after the closing quote makes the next indexOf find a later match
           // and keeps the same link from being taken twice.
           inData = inData.substring(lastIndexOfQuote+1);
            indexofString = inData.indexOf(mValue);
            i++;
        }
        return false;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    public void setNextReferer(String nextReferer) {
        nextRefererUrl = nextReferer;
    }
}

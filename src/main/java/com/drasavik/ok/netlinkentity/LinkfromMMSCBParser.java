/*
 * Pulls up to two link parts out of downloaded page text, using marker strings and flags stored in
 * a DecodedUrlInfo. parseData fills the public fields mUrlPart1 and mTokenUrlpart, which callers
 * read afterwards. Each field stays null when its start marker isn't configured. parseData always
 * returns false.
 */
package com.drasavik.ok.netlinkentity;

import com.drasavik.ok.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LinkfromMMSCBParser implements IParsable {
    public String mUrlPart1;
    public String mTokenUrlpart;
    private final DecodedUrlInfo mUrlInfo;
    public final String mRefrerUrl;
    public LinkfromMMSCBParser(DecodedUrlInfo inUrlInfo) {
        mUrlInfo = inUrlInfo;
        // Read once here from the "raw" entry; parseData reads the same entry again when it needs
        // a base URL.
        mRefrerUrl = mUrlInfo.getValue("raw");
    }



    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
        String base64UrlStart = mUrlInfo.getValue("bsstart");
        String base64UrlEnd = PlayerLinkUtility.parseString(mUrlInfo.getValue("bsend"),"\";");
        boolean isBase64Encoded = PlayerLinkUtility.parseBoolean(mUrlInfo.getValue("bslink"),true);
        boolean isToken64Encoded = PlayerLinkUtility.parseBoolean(mUrlInfo.getValue("bstoken"),false);
        String tokenUrlStart = mUrlInfo.getValue("tknstart");
        String tokenUrlEnd = PlayerLinkUtility.parseString(mUrlInfo.getValue("tknend"),"\";");
        String tokenSearchKey = mUrlInfo.getValue("tknsrch");
        String webDataCopy = inData;
        // Trimming is on unless "trim" says otherwise. It removes every newline and space, so the
        // start and end markers must be written without spaces to match.
        boolean isReplaceEmptyStr =PlayerLinkUtility.parseBoolean(mUrlInfo.getValue("trim"),true);
        if(isReplaceEmptyStr){
            webDataCopy = webDataCopy.replaceAll("\n","").replaceAll(" ","");
        }
        if(base64UrlStart != null){
            mUrlPart1 = PlayerLinkUtility.getLinkEmbededBetween(webDataCopy, base64UrlStart,
                    base64UrlEnd, isBase64Encoded);
        }
        if(tokenUrlStart != null){
            String tokenPart = PlayerLinkUtility.getLinkEmbededBetween(webDataCopy, tokenUrlStart, tokenUrlEnd, isToken64Encoded);
            // A token part not starting with "http" is treated as relative and prefixed with the
            // base of the raw URL; a null part is stored as null.
            if(tokenPart != null && !tokenPart.trim().startsWith("http")){
                String baseUrl = PlayerLinkUtility.getBaseUrl(mUrlInfo.getValue("raw"));
                tokenPart = baseUrl + tokenPart;
            }
            mTokenUrlpart = tokenPart;
        }
        return false;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }
}

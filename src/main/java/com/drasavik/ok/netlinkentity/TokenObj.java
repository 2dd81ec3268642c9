/*
 * Extracts a token from a response body, using start and end markers taken from a DecodedUrlInfo
 * and optional Base64 decoding. Without a start marker, the whole body becomes the token.
 */
package com.drasavik.ok.netlinkentity;

import com.drasavik.ok.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class TokenObj implements IParsable {
	public String mToken;
	private String mStart;
	private boolean mIsbase64Encodec;
	private String mEnd;


	public TokenObj(DecodedUrlInfo inUrlInfo) {
		mStart = inUrlInfo.getValue(PlayerLinkUtility.TOKEN_START);
		// End marker defaults to "\"}" and decoding defaults to off.
		mEnd = PlayerLinkUtility.parseString(inUrlInfo.getValue(PlayerLinkUtility.TOKEN_END), "\"}");
		mIsbase64Encodec=PlayerLinkUtility.parseBoolean(inUrlInfo.getValue(PlayerLinkUtility.IS_TOKEN_RESPONSE_BASE64_ENCODED), false);
	}


	/**
	 * Token responses are never cached.
	 */
	@Override
	public boolean shouldCache() {
		return false;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
			IOException, JSONException {
		if(mStart!=null){
			// mToken is null if the markers are not found.
			mToken=PlayerLinkUtility.getLinkEmbededBetween(inData, mStart,mEnd, mIsbase64Encodec);
		}else{
			mToken=inData;
		}
		return false;
	}

}

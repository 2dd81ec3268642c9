/*
 * Extracts values from fetched page text. It finds a key after a search marker and rewrites it
 * with handlePkKey. It can also build a url from the quoted text around a second marker, plus a
 * quoted piece from the statement at a third marker. When the first marker is absent, it only
 * records what Util.isGovBloackedUrl reports. Any exception is swallowed, leaving whatever fields
 * were already set; the result is never cached.
 */
package com.drasavik.ok.entity;

import android.text.TextUtils;

import com.drasavik.ok.media.Util;
import com.drasavik.ok.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class PKLinkFromWebPage implements IParsable{

	private String mSearchKey;
	private final String mPkKeyString;
	private final String mPkRemoveDigitsString;
	private String mIpUrlSearchKey;
	private String mIpUrlAppendvalueStr;

	public boolean mIsGovBlocked;

	private String mPkString;
	private String mIpUrl;

	/**
	 * inPkRemoveDigitsString is an '&'-separated list of character indexes; inPkKeyString is a
	 * prefix put before the key.
	 */
	public PKLinkFromWebPage(String inPkRemoveDigitsString,String inPkKeyString,String keyToSearch,String inIpUrlSearchKey,String inIpUrlAppendvalueStr)
	{
		mPkKeyString=inPkKeyString;
		mSearchKey=keyToSearch;
		mIpUrlSearchKey=inIpUrlSearchKey;
		mIpUrlAppendvalueStr=inIpUrlAppendvalueStr;
		mPkRemoveDigitsString=inPkRemoveDigitsString;
	}

	public String getPkString() {
		return mPkString;
	}

	public String getmIpUrl() {
		return mIpUrl;
	}


	@Override
	public boolean shouldCache() 
	{
		return false;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
	IOException, JSONException 
	{

		try 
		{
			// Only the first occurrence of the marker is used.
			int startIndex = inData.indexOf(mSearchKey);
			if (startIndex == -1)
			{
				mIsGovBlocked = Util.isGovBloackedUrl(inData);
				return false;
			}
			// The key starts right after the marker and ends at the nearest following quote of
			// either kind. Example: after the marker the text is abc'd"e, the single quote at
			// offset 3 is nearer than the double quote at 5, so the key is "abc".
			startIndex += mSearchKey.length();
			int lastIndexOfDoubleQuote = inData.indexOf("\"", startIndex);
			int lastIndexOfSingQuote = inData.indexOf("'", startIndex);
			// A quote type that is missing (-1) is never the nearer one.
			int endIndex = lastIndexOfSingQuote < 0 || (lastIndexOfDoubleQuote > -1 && lastIndexOfDoubleQuote < lastIndexOfSingQuote) ? lastIndexOfDoubleQuote 
					: lastIndexOfSingQuote;
			mPkString = inData.substring(startIndex, endIndex);
			// If handlePkKey throws, mPkString keeps the raw substring assigned just above.
			mPkString=handlePkKey(mPkString,mSearchKey,mPkKeyString,mPkRemoveDigitsString);
			if(mIpUrlSearchKey!=null && !TextUtils.isEmpty(mIpUrlSearchKey))
			{
				int ipUrlSearchIndex=inData.indexOf(mIpUrlSearchKey);
				int lastindexOfsingleQuote=inData.indexOf("'", ipUrlSearchIndex);
				int firstIndexOfSingleQuote=inData.lastIndexOf("'",lastindexOfsingleQuote-1);

				String ipUrlPart1 = inData.substring(firstIndexOfSingleQuote+1, lastindexOfsingleQuote);
				ipUrlPart1=ipUrlPart1.trim();
				if (ipUrlPart1.startsWith("http")) 
				{
					mIpUrl=ipUrlPart1;
				}
				else
				{
					// When the single-quoted text does not begin with http, the same
					// enclosing-span search is repeated with double quotes, and that result is
					// used without checking it.
					int lastIndexOfQuote=inData.indexOf("\"", ipUrlSearchIndex);
					int firstIndexOfString=inData.lastIndexOf("\"",lastIndexOfQuote-1);
					mIpUrl=inData.substring(firstIndexOfString+1, lastIndexOfQuote);
				}

				if(mIpUrlAppendvalueStr!=null)
				{//Part-2
					// Takes the text from the append marker up to the next semicolon, then the
					// content between its first two double quotes. Example: x = "/live"; yields
					// "/live", which is appended to mIpUrl; an empty quoted value adds nothing.
					int urlAppendIndexPart2=inData.indexOf(mIpUrlAppendvalueStr);
					int varInfoHoleStringIndex=inData.indexOf(";", urlAppendIndexPart2);
					
					String varInfoHoleString=inData.substring(urlAppendIndexPart2, varInfoHoleStringIndex);
					
					int urlPart2StartIndexofDoubleQuote=varInfoHoleString.indexOf("\"");
					int urlPart2EndIndexofDoubleQuote=varInfoHoleString.indexOf("\"",urlPart2StartIndexofDoubleQuote+1);
					String ipUrlPart2String=varInfoHoleString.substring(urlPart2StartIndexofDoubleQuote+1, urlPart2EndIndexofDoubleQuote);
					
					if(ipUrlPart2String!=null && !ipUrlPart2String.isEmpty())
					{
						mIpUrl=mIpUrl + ipUrlPart2String;

					}

				}
			}
		} catch (Exception e) 
		{}

		return false;
	}


	/**
	 * Deletes the characters at the listed indexes, each counted in the original string;
	 * subtracting i accounts for earlier deletions, which requires ascending indexes. Example:
	 * "abcdef" with "1&3" removes 'b', then index 2 of "acdef", which is 'd', giving "acef", and
	 * the prefix is then put in front. An out-of-range or non-numeric index throws.
	 */
	private String handlePkKey(String inPkString, String inSearchKey, String inPkKeyString, String inPkRemoveDigitsString) 
	{
		String pkKey=inPkString;
		if(inPkRemoveDigitsString!=null)
		{
			String indexArray[]=inPkRemoveDigitsString.split("&");
			for(int i=0;i<indexArray.length;i++)
			{
				String index=indexArray[i];
				int indexToRemove=Integer.parseInt(index);
				indexToRemove = indexToRemove - i;
				pkKey=pkKey.substring(0, indexToRemove)+pkKey.substring(indexToRemove+1);
			}
		}
		return inPkKeyString+pkKey;
	}
}

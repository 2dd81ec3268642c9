/*
 * Pulls one address string from a response in one of two forms. Text containing "channelsList" is
 * read as JSON, and the first non-empty fmsUrl in that array is kept. Any other text yields
 * everything after its first '=', or the whole text when there is none. Errors are swallowed,
 * leaving the field as it was.
 */
package com.drasavik.ok.entity;

import com.drasavik.ok.volley.IParsable;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SCIpInfoparser implements IParsable{

	public String mIpAddress;

	public SCIpInfoparser() {
	
	}

	@Override
	public boolean shouldCache() {
		return false;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
	IOException, JSONException 
	{
		try 
		{
			// A plain substring test decides the path, so invalid JSON that contains the word
			// leaves the field unset instead of using the text path.
			if(inData.contains("channelsList"))
			{
				JSONObject jsonObj=new JSONObject(inData);
				JSONArray jsonChannelListArray=jsonObj.getJSONArray("channelsList");
				for(int i=0;i<jsonChannelListArray.length();i++)
				{
					String fmsUrl=jsonChannelListArray.getJSONObject(i).optString("fmsUrl");
					// If every fmsUrl is empty or missing, the last empty value remains.
					mIpAddress=fmsUrl;
					if(mIpAddress!=null && !mIpAddress.isEmpty())
					{
						break;
					}
				}
			}
			else
			{
				// Example: "key=value" gives "value"; only the first '=' splits, so "a=b=c" gives
				// "b=c".
				int indexOfEqual = inData.indexOf("=");
				if(indexOfEqual > -1)
				{
					mIpAddress = inData.substring(indexOfEqual+1, inData.length());
				}else
				{
					mIpAddress = inData;
				}
			}
		} catch (Exception e) 
		{}

		return false;
	}

}

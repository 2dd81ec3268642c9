/*
 * Keeps the raw response text exactly as received, with no parsing, and asks not to be cached.
 */
package com.drasavik.ok.entity;

import com.drasavik.ok.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class JavaScriptData implements IParsable{

	private String mJavaScriptdata;
	public JavaScriptData() {}


	@Override
	public boolean shouldCache() 
	{
		return false;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
			IOException, JSONException 
	{
		// The whole input string is stored unchanged; the method always returns false.
		mJavaScriptdata=inData;
		return false;
	}

	public String getmJavaScriptdata() {
		return mJavaScriptdata;
	}

	

}

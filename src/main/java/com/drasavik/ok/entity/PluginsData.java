/*
 * Parses a JSON object whose "list" array holds app entries into PluginApp objects, keeping only
 * entries whose "th" value allows them to be shown. Missing "t", "d" or "u" throws a JSONException
 * out of parseData and stops the loop, while a missing "lu" becomes an empty string. The parsed
 * result is marked cacheable.
 */
package com.drasavik.ok.entity;

import com.drasavik.ok.media.Util;
import com.drasavik.ok.volley.IParsable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PluginsData implements IParsable {
	private ArrayList<PluginApp> mPluginsList;

	public PluginsData() {
	}

	@Override
	public boolean shouldCache() {
		return true;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
			IOException, JSONException {

		JSONObject pluginData = new JSONObject(inData);

		// A new list replaces any earlier one on each parse.
		mPluginsList = new ArrayList<PluginApp>();
		JSONArray pluginApps = pluginData.getJSONArray("list");
		for (int i = 0; i < pluginApps.length(); i++) {
			JSONObject pluginApp = pluginApps.getJSONObject(i);
			// optInt yields 0 when "th" is missing, so such entries are always shown.
			int timeToHide = pluginApp.optInt("th");
			if (isShowable(timeToHide)) {
				String title = pluginApp.getString("t");
				String desc = pluginApp.getString("d");
				String url = pluginApp.getString("u");
				String logoUrl=pluginApp.optString("lu");
				mPluginsList.add(new PluginApp(title, desc, url,logoUrl));
			}
		}
		return false;
	}

	/**
	 * Zero means always shown, a positive value is decided by Util.isAppEligibleForFullVersion,
	 * and a negative value is never shown.
	 */
	private boolean isShowable(int timeToHide) {
		boolean isShow = timeToHide == 0;
		if (timeToHide > 0) {
			isShow = Util.isAppEligibleForFullVersion(timeToHide);
		}
		return isShow;
	}

	public ArrayList<PluginApp> getPluginsList() {
		return mPluginsList;
	}

	
}

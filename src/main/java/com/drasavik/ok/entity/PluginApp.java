/*
 * Holds one app entry's title, description, url and logo url; title and description are returned
 * as CharSequence.
 */
package com.drasavik.ok.entity;

public class PluginApp 
{
	private String mTitle, mDescr, mUrl,mLogoUrl;

	public PluginApp(String inTitle, String desc, String url,String logoUrl) {
		mTitle = inTitle;
		mDescr = desc;
		mUrl = url;
		mLogoUrl=logoUrl;
	}
	
	public CharSequence getTitle() {
		return mTitle;	}

	public CharSequence getDescription() {
		return mDescr;
	}
	
	public String getLogoUrl() {
		return mLogoUrl;
	}

	public String getUrl() {
		return mUrl;	}

	

}

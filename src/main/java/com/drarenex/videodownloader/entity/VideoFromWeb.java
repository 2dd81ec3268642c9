/*
 * Plain holder for one web entry: title, description, URL, logo, app and image flags, and a dialog
 * message with a flag for showing the URL.
 */
package com.drarenex.videodownloader.entity;

public class VideoFromWeb {
    public String id;
    public String mTitle;
    public String mDescription;
    public String mLogo;
    public String mUrl;
    public String content;
    public boolean isImgAdversment;
    public boolean isApp;
    public final String mDialogMsg;
    public final boolean mIsShowUrl;
    
    /**
     * The URL argument comes before the logo argument. The id and content fields are left null,
     * and mDialogMsg and mIsShowUrl are the only final fields.
     */
    public VideoFromWeb( String inTitle, String inDescription,String inUrl,String inLogo,boolean isApp,boolean isImgAdversment,String inDialogmsg,boolean isShowUrl) {
    	mTitle = inTitle;
    	mDescription = inDescription;
    	mLogo = inLogo;
    	mUrl = inUrl;
    	this.isApp = isApp;
    	this.isImgAdversment = isImgAdversment;
    	mDialogMsg = inDialogmsg;
    	mIsShowUrl = isShowUrl;
    }
}

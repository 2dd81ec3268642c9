/*
 * Immutable update notice: target version, redirect URL, dialog title and description, and whether
 * the dialog may be cancelled. It is built from JSON by parseUpdateData.
 */
package com.drarenex.videodownloader.entity;

import org.json.JSONObject;

/**
 * Holds the information for Updted version information.
 *
 */
public class UpdateInfo {
	public final int mCurVersion;
	public final String mRedirectUrl;
	public final String mTitle;
	public final String mDescription;
	public final boolean mIsCancellable;
	
	public UpdateInfo(int inCurVersion,String inRedirectUrl,String inTitle,String description,boolean isCancellable) {
		mCurVersion = inCurVersion;
		mRedirectUrl = inRedirectUrl;
		mTitle = inTitle;
		mDescription = description;
		mIsCancellable = isCancellable;
	}

	/**
	 * Parse updated information about the updated version, redirect url and title of the dialog.
	 * @param inUpdateJson
	 * @return
	 */
	public static UpdateInfo parseUpdateData(JSONObject inUpdateJson) {
		// The result stays null when parsing fails.
		UpdateInfo info = null;
		try {
			String title ="Please update app.";
			String description ="We recommend to update the app to properly download video.";
			boolean isCancellable = false;
			// The "v" and "vu" keys are required: if either is missing, the thrown exception is
			// caught and null is returned, as it is for a null argument.
			int curVersion = inUpdateJson.getInt("v");
			String redirectUrl =  inUpdateJson.getString("vu");
			if(inUpdateJson.has("vt")) {
				title =  inUpdateJson.getString("vt");
			}
			if(inUpdateJson.has("vd")) {
				description =  inUpdateJson.getString("vd");
			}
			// Only the presence of "ve" is checked, so even "ve": false gives a cancellable
			// dialog.
			if(inUpdateJson.has("ve")) {
				isCancellable =  true;
			}
			info = new UpdateInfo(curVersion, redirectUrl, title, description,isCancellable);
		} catch (Exception e) {
		}
		return info;
	}
}

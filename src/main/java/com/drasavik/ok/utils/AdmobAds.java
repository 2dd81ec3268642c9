/*
 * Holds the AdMob identifiers, the intent-extra keys used to pass ad settings to the player, and
 * the integer codes for ad type and placement. Two helpers interpret those codes and delays.
 */
package com.drasavik.ok.utils;

public class AdmobAds {

    public static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String VIDEO_PLAYER_EXPRESS_AD_ID = "YOUR_VIDEO_PLAYER_EXPRESS_AD_UNIT_ID";
    public static final String IN_VIDEO_PLAYER_EXPRESS_AD_ID = "YOUR_IN_VIDEO_PLAYER_EXPRESS_AD_UNIT_ID";
    public static final String PLAYER_INTERSIAL_AD_UNIT_ID = "YOUR_VIDEO_PLAYER_INTERSTITIAL_AD_UNIT_ID";
    public static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    public static final String INTERSIAL_DOWNLOAD_BROWSER = "YOUR_DOWNLOAD_BROWSER_INTERSTITIAL_AD_UNIT_ID";
    public static final String INTERSIAL_VIDEO_PLAYER = "YOUR_VIDEO_PLAYER_INTERSTITIAL_AD_UNIT_ID";
    public static final String REWARDED_AD_DELAY = "REWARDED_AD_DELAY";
    public static final String INTENT_EXTRA_BANNER_AD_DELAY = "INTENT_EXTRA_BANNER_AD_DELAY";
    public static final String INTENT_EXTRA_AD_TYPE = "INTENT_EXTRA_AD_TYPE";
    public static final String INTENT_EXTRA_BANNER_AD_POS = "INTENT_EXTRA_BANNER_AD_POS";

    /**
     * This is the same -1 that Activitylauncher.launchPlayer treats as not set, so passing NO_ADS
     * means the ad type extra is never written.
     */
    public static final int NO_ADS = -1;

    public static final int BANNER_AD_TOP = 1;
    public static final int BANNER_AD_BOTTOM = 2;
    public static final int REWARDED_AD = 3;
    public static final int NATIVE_EXPRESS_AD_TOP = 4;
    public static final int NATIVE_EXPRESS_AD_BOTTOM = 5;
    public static final int BANNER_NO_AD_BTN_BOTTOM = 6;
    /**
     * Equal to REWARDED_AD, so isRewardedAd also returns true for this code; in the same way,
     * BANNER_AD equals BANNER_AD_TOP.
     */
    public static final int BANNER_NO_AD_BTN = 3;
    public static final int BANNER_AD = 1;

    public static boolean isRewardedAd(int inAdtype)
    {
        return inAdtype == AdmobAds.REWARDED_AD;
    }

    /**
     * Turns a delay in seconds into milliseconds. 0 gives 0, 7 gives 7000, and any negative gives
     * 5000.
     */
    public static long getRewardedAdDelay(int inDelaySeconds )
    {
        // The 1000L literal makes the product a long, so a large second count cannot overflow int.
        // The -1 used elsewhere for not set falls into the 5000 branch.
        return inDelaySeconds == 0 ? 0 : (inDelaySeconds >= 0 ? inDelaySeconds * 1000L : 5000);
    }
}

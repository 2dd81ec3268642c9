package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad listener (the ad service is not rebuilt here).
 * No ad is ever loaded, so the stand-in never calls these itself.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}

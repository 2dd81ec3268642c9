package com.drasavik.ok;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the screens that carry ads. The interstitial is loaded through the AdMob stand-in, which
 * never loads one, so showInterstitial() answers false and back and up close the screen at once.
 */
public class AdMobBannerAdsActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    /**
     * Banner ads: the layouts keep no banner slot, so there is no view to load one into.
     */
    public void loadAds() {
    }

    /**
     * Each call replaces the interstitial; inListner hears its close.
     */
    public void loadIntersialAd(AdListener inListner, String inAdUnitId) {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(inAdUnitId);
        mInterstitialAd.setAdListener(inListner);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True only when a loaded interstitial was shown; the caller then waits for its close.
     */
    public boolean showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * The screens have no parent activity in the manifest, so up closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Turns an interstitial ad's SDK callbacks into analytics events through its AdsManager owner,
 * with one event name for each callback.
 */
package com.dralator.otg.b;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {

    InterstitialAdListener(AdsManager owner) {
        this.owner = owner;
    }

    final AdsManager owner;

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        owner.logEvent("ad_interstitial_closed");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code becomes part of the event name, e.g. 3 logs "ad_interstitial_failed_3", so
        // each code is counted as its own event.
        owner.logEvent("ad_interstitial_failed_" + errorCode);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        owner.logEvent("ad_interstitial_impression");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        owner.logEvent("ad_interstitial_left_app");
    }

    /**
     * Reads the owner's interstitialAd field, which loadInterstitial sets before attaching this
     * listener, so the check applies to the most recently created ad.
     */
    @Override
    public void onAdLoaded() {
        if (owner.interstitialAd.isLoaded())
            owner.logEvent("ad_interstitial_loaded");
    }

    @Override
    public void onAdOpened() {
        owner.logEvent("ad_interstitial_opened");
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        owner.logEvent("ad_interstitial_click");
    }
}

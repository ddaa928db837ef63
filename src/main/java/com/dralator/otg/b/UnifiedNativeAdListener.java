/*
 * Turns the SDK callbacks for a native ad load into analytics events through its AdsManager owner,
 * one event per callback. It only reports events, while NativeAdLoadedListener handles the ad
 * itself.
 */
package com.dralator.otg.b;

import com.google.android.gms.ads.AdListener;

class UnifiedNativeAdListener extends AdListener {

    final AdsManager owner;

    UnifiedNativeAdListener(AdsManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        owner.logEvent("ad_unified_native_closed");
    }

    /**
     * A failure is logged twice: as an analytics event with the code in its name, e.g.
     * "ad_unified_native_load_failed_3", and as a Crashlytics log line with the same code.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        owner.logEvent("ad_unified_native_load_failed_" + errorCode);
        new ErrorLogger().logMessage("OTG Nat Ad Error Code " + errorCode);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        owner.logEvent("ad_unified_native_impression");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        owner.logEvent("ad_unified_native_left_app");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        owner.logEvent("ad_unified_native_loaded");
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        owner.logEvent("ad_unified_native_opened");
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        owner.logEvent("ad_unified_native_click");
    }
}

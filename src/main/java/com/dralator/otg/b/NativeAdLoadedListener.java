package com.dralator.otg.b;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final AdsManager owner;
    final int containerId;
    final int layoutId;

    NativeAdLoadedListener(AdsManager owner, int containerId, int layoutId) {
        this.owner = owner;
        this.containerId = containerId;
        this.layoutId = layoutId;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        try {
            // The previous ad gets destroy() before it is replaced. nativeAd must be set before
            // displayNativeAd, which reads that field rather than its parameter.
            if (owner.nativeAd != null)
                owner.nativeAd.destroy();
            owner.nativeAd = unifiedNativeAd;
            owner.displayNativeAd(unifiedNativeAd, containerId, layoutId);
        } catch (Exception e) {
            new ErrorLogger().logMessage("onUnifiedNativeAdLoaded Exception");
            new ErrorLogger().logException(e);
        }
    }
}

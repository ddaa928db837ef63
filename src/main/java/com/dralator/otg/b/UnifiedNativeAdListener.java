package com.dralator.otg.b;

/**
 * Uses the same event naming as InterstitialAdListener, with "ad_unified_native_" names.
 */
class UnifiedNativeAdListener extends com.google.android.gms.ads.b_2 {

    final AdsManager owner;

    UnifiedNativeAdListener(AdsManager owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        super.a();
        owner.logEvent("ad_unified_native_closed");
    }

    @Override
    public void a(int i) {
        // Failures go to both analytics and ErrorLogger; code 3 logs
        // "ad_unified_native_load_failed_3" and "OTG Nat Ad Error Code 3".
        owner.logEvent("ad_unified_native_load_failed_" + i);
        new ErrorLogger().logMessage("OTG Nat Ad Error Code " + i);
    }

    @Override
    public void b() {
        super.b();
        owner.logEvent("ad_unified_native_impression");
    }

    @Override
    public void c() {
        super.c();
        owner.logEvent("ad_unified_native_left_app");
    }

    @Override
    public void d() {
        super.d();
        owner.logEvent("ad_unified_native_loaded");
    }

    @Override
    public void e() {
        super.e();
        owner.logEvent("ad_unified_native_opened");
    }

    @Override
    public void n() {
        super.n();
        owner.logEvent("ad_unified_native_click");
    }
}

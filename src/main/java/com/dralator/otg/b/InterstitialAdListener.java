package com.dralator.otg.b;

class InterstitialAdListener extends com.google.android.gms.ads.b_2 {

    InterstitialAdListener(AdsManager owner) {
        this.owner = owner;
    }

    final AdsManager owner;

    @Override
    public void a() {
        super.a();
        owner.logEvent("ad_interstitial_closed");
    }

    @Override
    public void a(int i) {
        // The int becomes part of the event name, e.g. 3 logs "ad_interstitial_failed_3", so each
        // code is counted as its own event.
        owner.logEvent("ad_interstitial_failed_" + i);
    }

    @Override
    public void b() {
        super.b();
        owner.logEvent("ad_interstitial_impression");
    }

    @Override
    public void c() {
        super.c();
        owner.logEvent("ad_interstitial_left_app");
    }

    @Override
    public void d() {
        // Reads owner.interstitialAd, which loadInterstitial assigns before it registers this
        // listener.
        if (owner.interstitialAd.b())
            owner.logEvent("ad_interstitial_loaded");
    }

    @Override
    public void e() {
        owner.logEvent("ad_interstitial_opened");
    }

    @Override
    public void n() {
        super.n();
        owner.logEvent("ad_interstitial_click");
    }
}

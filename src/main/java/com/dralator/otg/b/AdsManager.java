/*
 * Loads and shows Google Mobile Ads native and interstitial ads, and logs each step as a Firebase
 * Analytics event. loadNativeAd builds an AdLoader whose NativeAdLoadedListener stores the ad in
 * nativeAd and calls displayNativeAd. UnifiedNativeAdListener and InterstitialAdListener turn SDK
 * callbacks into logEvent calls. Each request is built by buildAdRequest, so setPersonalizedAds
 * affects only loads made after it is called.
 */
package com.dralator.otg.b;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralator.otg.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdsManager {

    private Context context;

    private FirebaseAnalytics analytics;
    /**
     * Root view in which displayNativeAd looks up the placeholder frame by id.
     */
    private View view;
    private boolean personalizedAds = true;
    /**
     * Package-visible so InterstitialAdListener can check it; it stays null until loadInterstitial
     * runs.
     */
    InterstitialAd interstitialAd;
    /**
     * Package-visible; NativeAdLoadedListener assigns it and destroys the previous ad, and
     * displayNativeAd reads the headline and other assets from it.
     */
    UnifiedNativeAd nativeAd;

    public AdsManager(Context context, View view, String admobAppId) {
        this.context = context;
        this.view = view;
        MobileAds.initialize(context, admobAppId);
        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Inflates layoutId, registers its asset views by fixed ids, fills them, and swaps the result
     * into the frame with id placeholderId. Missing optional assets are hidden: call-to-action,
     * stars and advertiser become INVISIBLE and keep their space, while a missing icon becomes
     * GONE so the layout closes around it.
     */
    void displayNativeAd(UnifiedNativeAd ad, int placeholderId, int layoutId) {
        FrameLayout frameLayout = view.findViewById(placeholderId);
        LayoutInflater inflater = (LayoutInflater) frameLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is added to the frame only later, after the
        // old content is removed.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(layoutId, null);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);

        // Clears the earlier ad in the placeholder so only one ad is shown.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        logEvent("ad_unified_native_display");
    }

    /**
     * Each event is logged with an empty parameter bundle, so only the event name carries
     * information.
     */
    final void logEvent(String event) {
        analytics.logEvent(event, new Bundle());
    }

    /**
     * When personalizedAds is false, the request carries the AdMob network extra "npa" set to "1",
     * which asks for non-personalized ads; otherwise it is a plain request.
     */
    private AdRequest buildAdRequest() {

        if (personalizedAds) {
            AdRequest.Builder builder = new AdRequest.Builder();
            return builder.build();
        } else { //NPA
            Bundle extras = new Bundle();

            if (!personalizedAds) {
                extras.putString("npa", "1");
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            return builder.build();

        }
    }

    /**
     * id is the ad unit id. Loading is asynchronous, so the placeholder and layout ids are held by
     * the loaded listener until the ad arrives.
     */
    public void loadNativeAd(int placeholderId, int layoutId, String id) {
        logEvent("ad_unified_native_load");
        AdLoader.Builder builder = new AdLoader.Builder(context, id);
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(this, placeholderId, layoutId));
        builder.withAdListener(new UnifiedNativeAdListener(this));

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
        NativeAdOptions nativeAdOptions = optionsBuilder.build();

        builder.withNativeAdOptions(nativeAdOptions);

        AdLoader adLoader = builder.build();

        adLoader.loadAd(buildAdRequest());

    }

    /**
     * Each call replaces interstitialAd with a new object, so the previous ad can no longer be
     * reached from here.
     */
    public void loadInterstitial(String id) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        interstitialAd.loadAd(buildAdRequest());

        interstitialAd.setAdListener(new InterstitialAdListener(this));
    }

    public void setPersonalizedAds(boolean personalizedAds) {
        this.personalizedAds = personalizedAds;
    }

    /**
     * loadInterstitial must run first, because interstitialAd stays null until then;
     * showInterstitial has the same requirement.
     */
    public boolean isInterstitialLoaded() {
        return interstitialAd.isLoaded();

    }

    public void showInterstitial() {
        interstitialAd.show();
    }
}

/*
 * Wraps Facebook Audience Network interstitials and banners for AdManager. Each load builds a new
 * InterstitialAd and discards any earlier one. Readiness comes from the SDK's loaded flag, and the
 * regular and back-press flows share this single slot. Banners are attached to the frame
 * immediately and loaded afterward.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cyneno.qrcodereaderscanner.scanner.R;

class FacebookAdsAdapter {
    String TAG = "FacebookAds_Tag";
    /**
     * Its callbacks only log; nothing here clears or reloads the ad after it is shown or
     * dismissed.
     */
    InterstitialAdListener interstitialAdListener;
    /**
     * Fixed at construction, unlike the AdMob adapters, so interstitials are created with the
     * activity that first built AdManager.
     */
    private final Activity activity;
    private InterstitialAd interstitialAd;
    private AdView adView;

    FacebookAdsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(activity, activity.getString(R.string.fb_interstitial_ad_unit_id));
        // Create listeners for the Interstitial Ad
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    public void showInterstitial(AdManager.AdClosedListener adClosedListener) {
        if (isInterstitialLoaded()) {
            // The listener is notified before show() is called, not from the dismissal callback.
            if (adClosedListener != null) {
                adClosedListener.onInterstitialAdClosed();
            }
            interstitialAd.show();
        }
    }

    public boolean isInterstitialLoaded() {
        // Null before the first load; afterwards it reflects whether the most recent load has
        // completed.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    public void tryToShowFacebookBanner(Activity activity, FrameLayout frameLayout) {
        adView = new AdView(activity, activity.getString(R.string.fb_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        // Any earlier content in the frame is removed before the Facebook view is added at the
        // SDK's 50-dp-high banner size.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        adView.loadAd();
    }
}

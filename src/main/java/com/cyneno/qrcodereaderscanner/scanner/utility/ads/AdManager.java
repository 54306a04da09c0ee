/*
 * Chooses which network serves each banner and interstitial, trying AdMob first and falling back
 * to Facebook Audience Network. Every show path checks the ads_visibility preference and whether
 * GDPRHandler has started SDK initialization. When no ad can be shown, the caller's
 * AdClosedListener is invoked at once so its flow continues. Regular and back-press interstitials
 * use separate AdMob adapters but share one Facebook adapter, and the load methods must run before
 * the show methods can find a ready ad.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;

public class AdManager {

    private static AdManager adUtils;
    private final Context context;
    private final AdMobAdsAdapter adMobAdsAdapter;
    private final AdMobAdapterBackPress adMobAdapterBackpress;
    private final FacebookAdsAdapter facebookAdsAdapter;
    private Boolean isAdsVisibility;

    private AdManager(Activity activity) {
        context = activity.getApplicationContext();
        adMobAdsAdapter = new AdMobAdsAdapter(activity);
        facebookAdsAdapter = new FacebookAdsAdapter(activity);
        adMobAdapterBackpress = new AdMobAdapterBackPress(activity);
    }

    /**
     * The singleton is built by the first caller; each caller's activity becomes the one the AdMob
     * adapters load and show their interstitials on, so an ad shows on the screen that asks for it.
     */
    public static AdManager getInstance(Activity activity) {
        if (adUtils == null) {
            adUtils = new AdManager(activity);
        }
        // Only the two AdMob adapters are retargeted; the Facebook adapter keeps the activity
        // passed when the singleton was first created.
        adUtils.adMobAdsAdapter.activity = activity;
        adUtils.adMobAdapterBackpress.activity = activity;
        return adUtils;
    }

    /**
     * @param frameLayout FrameLayout where bannerAdView will show
     * @param activity    Activity object
     */
    public void showBannerAd(FrameLayout frameLayout, Activity activity) {

        // A missing preference reads as true, so ads show unless the flag was stored as false; the
        // value is cached in the field that the interstitial methods test.
        isAdsVisibility = AppPreference.getInstance(context).getBoolean("ads_visibility", true);

        if (isAdsVisibility && GDPRHandler.isMobileAdsInitializeCalled.get()) {
            // The fallback runs only from the AdMob banner's load-failure callback, and the
            // Facebook banner then replaces the frame's contents.
            adMobAdsAdapter.tryToShowAdMobBanner(activity, frameLayout, new FailedToShowBannerListener() {
                @Override
                public void failedToShowBanner() {
                    facebookAdsAdapter.tryToShowFacebookBanner(activity, frameLayout);
                }
            });
        } else {
            // Hiding the frame keeps an empty ad slot from taking up layout space.
            frameLayout.setVisibility(View.GONE);
        }
    }

    public void closeBannerAd(FrameLayout frameLayout) {
        // Refreshes the cached flag that the interstitial methods test; the frame is hidden
        // whatever its value.
        isAdsVisibility = AppPreference.getInstance(context).getBoolean("ads_visibility", true);

        frameLayout.setVisibility(View.GONE);
    }

    public void loadFullScreenAd(Activity activity) {
        // Before the SDKs are initialized nothing is requested, so later show calls find no ad and
        // just invoke the listener.
        if (GDPRHandler.isMobileAdsInitializeCalled.get()) {
            adMobAdsAdapter.loadInterstitial();
            facebookAdsAdapter.loadInterstitial();
        }
    }

    public void showInterstitialAd() {
        showInterstitialAd(null);
    }

    public void showInterstitialAd(AdClosedListener adClosedListener) {
        // The flag tested here is the one last loaded by showBannerAd or closeBannerAd. The order
        // is AdMob, then Facebook, then an immediate callback.
        if (isAdsVisibility && GDPRHandler.isMobileAdsInitializeCalled.get()) {
            if (adMobAdsAdapter.isInterstitialLoaded()) {
                adMobAdsAdapter.showInterstitial(adClosedListener);
            } else if (facebookAdsAdapter.isInterstitialLoaded()) {
                facebookAdsAdapter.showInterstitial(adClosedListener);
            } else {
                if (adClosedListener != null) {
                    adClosedListener.onInterstitialAdClosed();
                }
            }
        } else {
            if (adClosedListener != null) {
                adClosedListener.onInterstitialAdClosed();
            }
        }
    }

    /**
     * Back press interstitial ads
     */
    public void loadFullScreenAdBackPress(Activity activity) {
        if (GDPRHandler.isMobileAdsInitializeCalled.get()) {
            adMobAdapterBackpress.loadInterstitialBackPress();

            // This is the same Facebook adapter as the regular flow, so this call replaces
            // whatever Facebook interstitial it already held.
            facebookAdsAdapter.loadInterstitial();
        }
    }

    public void showInterstitialAdBackPress() {
        showInterstitialAdBackPress(null);
    }

    public void showInterstitialAdBackPress(AdClosedListener adClosedListener) {
        if (isAdsVisibility && GDPRHandler.isMobileAdsInitializeCalled.get()) {
            if (adMobAdapterBackpress.isInterstitialLoadedBackPress()) {
                adMobAdapterBackpress.showInterstitialBackPress(adClosedListener);
            } else if (facebookAdsAdapter.isInterstitialLoaded()) {
                facebookAdsAdapter.showInterstitial(adClosedListener);
            } else {
                if (adClosedListener != null) {
                    adClosedListener.onInterstitialAdClosed();
                }
            }
        } else {
            if (adClosedListener != null) {
                adClosedListener.onInterstitialAdClosed();
            }
        }
    }

    public interface AdClosedListener {
        void onInterstitialAdClosed();
    }

    public interface FailedToShowBannerListener {
        void failedToShowBanner();
    }
}

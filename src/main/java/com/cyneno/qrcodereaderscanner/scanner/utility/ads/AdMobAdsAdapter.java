/*
 * Serves AdMob ads for AdManager: one reusable interstitial slot, and banners built fresh on each
 * request. The interstitial follows a load, show, reload cycle: the stored ad is cleared once it
 * is displayed, and a new load starts after a dismissal or a failed show. Each banner picks its
 * unit ID and size from the known container it is placed in. A failed banner load is reported back
 * through the listener so AdManager can fall back to Facebook.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cyneno.qrcodereaderscanner.scanner.R;

class AdMobAdsAdapter {

    /**
     * Replaced by AdManager.getInstance on each call, so interstitials show on the latest
     * requesting activity.
     */
    Activity activity;
    private InterstitialAd mInterstitialAd;


    public AdMobAdsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.i("Admob_TAG", "onAdLoaded");
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("Admob_TAG", "onAdFailedToLoad: " + loadAdError.getMessage());
                // Clearing on failure keeps isInterstitialLoaded false, so AdManager moves on to
                // the Facebook interstitial.
                mInterstitialAd = null;
            }
        });
    }

    public void showInterstitial(AdManager.AdClosedListener adClosedListener) {
        // The callback is attached to the stored ad before the null check, so callers must confirm
        // isInterstitialLoaded first.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("Admob_TAG", "The ad was dismissed.");
                if (adClosedListener != null) {
                    adClosedListener.onInterstitialAdClosed();
                }
                loadInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("Admob_TAG", "The ad failed to show.");
                if (adClosedListener != null) {
                    adClosedListener.onInterstitialAdClosed();
                }
                loadInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing here stops a displayed ad from being shown again before the reload
                // completes.
                mInterstitialAd = null;
                Log.d("Admob_TAG", "The ad was shown.");
            }
        });
        if (isInterstitialLoaded()) {
            mInterstitialAd.show(activity);
        }
    }

    public boolean isInterstitialLoaded() {
        return mInterstitialAd != null;
    }


    public void tryToShowAdMobBanner(Activity activity, FrameLayout frameLayout, AdManager.FailedToShowBannerListener failedToShowBannerListener) {

        // A new view is made per call and is attached to the frame only once an ad loads, so a
        // failed banner leaves the frame's existing children in place.
        AdView adMobView = new AdView(activity.getApplicationContext());
        String bannerAdUnitId = activity.getResources().getString(R.string.banner_ad_unit_id);
        String bannerAdResult = activity.getResources().getString(R.string.banner_ad_result);
        String bannerAdViewcode= activity.getResources().getString(R.string.banner_ad_viewcode);



        // Containers are matched by identity against views found in the activity: the
        // result-screen slot gets the result unit ID, the code-view slot its own ID, and any other
        // frame the default banner unit.
        if (frameLayout==activity.findViewById(R.id.adViewResult)){
            adMobView.setAdUnitId(bannerAdResult);
        }else if (frameLayout==activity.findViewById(R.id.adViewCodeViewResult)){
            adMobView.setAdUnitId(bannerAdViewcode);
        }else {
            adMobView.setAdUnitId(bannerAdUnitId);
        }

        // The result slot gets a 300x250 medium rectangle, the code-view slot a large banner, and
        // any other frame an adaptive banner as wide as the screen.
        if (frameLayout==activity.findViewById(R.id.adViewResult)){
            adMobView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        }else if (frameLayout==activity.findViewById(R.id.adViewCodeViewResult)){
            adMobView.setAdSize(AdSize.LARGE_BANNER);
        }else{
            adMobView.setAdSize(getAdsSize(activity));
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);

        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frameLayout.removeAllViews();
                frameLayout.addView(adMobView);
                adMobView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                adMobView.setVisibility(View.GONE);
                Log.d("ADDSSS1", "onAdFailedToLoad");
                // Hands control to AdManager, which then loads a Facebook banner into the same
                // frame.
                failedToShowBannerListener.failedToShowBanner();
            }
        });
    }

    /**
     * @param context to access Window Service and get width
     * @return Ad Size according to current Activity Window
     */
    private AdSize getAdsSize(Activity context) {

        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts pixels to density-independent units, truncating: 1080 px at density 2.75 gives
        // 392 dp, the width passed to the adaptive size.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context.getApplicationContext(), adWidth);
    }

}

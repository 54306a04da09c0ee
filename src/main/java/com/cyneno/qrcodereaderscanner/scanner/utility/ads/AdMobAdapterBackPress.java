/*
 * Loads and shows the AdMob interstitial for the back-press ad unit, keeping at most one ready ad
 * in a field whose null state means nothing is available. Showing clears the field. A dismissal or
 * a failed show reports to the caller's listener and starts the next load, so a fresh ad is
 * requested after each use.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cyneno.qrcodereaderscanner.scanner.R;

class AdMobAdapterBackPress {

    /**
     * Package-visible so AdManager.getInstance can point it at the activity currently asking for
     * ads.
     */
    Activity activity;
    private InterstitialAd mInterstitialAdBackPress;


    public AdMobAdapterBackPress(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the back press interstitial.
     */
    public void loadInterstitialBackPress() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_backpress), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.i("Admob_TAG", "onAdLoaded");
                // Loading is asynchronous; until this callback runs, isInterstitialLoadedBackPress
                // stays false.
                mInterstitialAdBackPress = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("Admob_TAG", "onAdFailedToLoad: " + loadAdError.getMessage());
                mInterstitialAdBackPress = null;
            }
        });
    }

    public void showInterstitialBackPress(AdManager.AdClosedListener adClosedListener) {
        // Callers must check isInterstitialLoadedBackPress first, as AdManager does, because the
        // callback is set on the stored ad before any null check.
        mInterstitialAdBackPress.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("Admob_TAG", "The ad was dismissed.");
                if (adClosedListener != null) {
                    adClosedListener.onInterstitialAdClosed();
                }
                loadInterstitialBackPress();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("Admob_TAG", "The ad failed to show.");
                if (adClosedListener != null) {
                    adClosedListener.onInterstitialAdClosed();
                }
                loadInterstitialBackPress();

            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing the reference on display means the same ad is never offered twice; a
                // new one arrives only from the reload in the dismiss or failure callbacks.
                mInterstitialAdBackPress = null;
                Log.d("Admob_TAG", "The ad was shown.");
            }
        });
        if (isInterstitialLoadedBackPress()) {
            mInterstitialAdBackPress.show(activity);
        }
    }

    public boolean isInterstitialLoadedBackPress() {
        return mInterstitialAdBackPress != null;
    }
}

/*
 * Loads one app open ad and shows it when the app process comes back to the foreground. The
 * constructor registers this object for per-activity callbacks and for process lifecycle events,
 * and reads the ad unit id from resources. Activity start and resume record the activity to show
 * on, and any activity's destruction clears it. On a process ON_START, showAdIfAvailable shows the
 * loaded ad if the ads-visibility preference and the Mobile Ads init flag allow it; otherwise it
 * starts a load. Dismissing the ad clears it and preloads the next one.
 */
package com.cyneno.qrcodereaderscanner.scanner.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.activity.SplashActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.PrefKey;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.GDPRHandler;

/** Loads and shows an app open ad, tracking the current activity and the process lifecycle.*/
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Static, so each constructor call overwrites it; fetchAd reads it, so an instance must exist
     * before any load.
     */
    private static String AD_UNIT_ID;

    /**
     * A non-null value is what isAdAvailable reports as available; it is cleared after a dismiss
     * or a failed show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final Application myApplication;
    private Activity currentActivity;
    /**
     * Static and set only from ad callbacks, it stops a second show while one ad is on screen.
     */
    private static boolean isShowingAd = false;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner sends ON_START for the whole app rather than per activity, so
        // onStart runs when the app returns to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AD_UNIT_ID = myApplication.getResources().getString(R.string.app_open_ads_unit_id);
    }

    /** Request an ad*/
    public void fetchAd() {
        // Only one ad is held at a time, so a second load is skipped while a loaded ad waits.
        if (isAdAvailable()) {
            return;
        }
        // Each call replaces this field with a new callback. A failed load only logs and leaves
        // appOpenAd null, so the next showAdIfAvailable call tries again.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Log.d(LOG_TAG, "onAppOpenAdLoaded");
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOG_TAG, "error in loading, error "+loadAdError);
            }

        };
        AdRequest request = getAdRequest();
        // Loading is asynchronous: appOpenAd stays null until onAdLoaded runs, so a show attempt
        // made before then falls through to the else branch.
        AppOpenAd.load(this.myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Shows the ad if one isn't already showing.*/
    public void showAdIfAvailable() {
           // When no ad is loaded, this call only starts a load, so the earliest the ad can appear
           // is a later ON_START.
           if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(LOG_TAG, "onAdDismissedFullScreenContent");
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // The flag is reset so later foreground events can show again, and
                            // fetchAd then preloads the next ad straight away.
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that failed to show (an expired one, say) is dropped, so the
                            // next showAdIfAvailable call fetches a new one.
                            Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: "+adError.getMessage());
                            appOpenAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG, "onAdShowedFullScreenContent");
                            // Set only once content is actually shown, so a failed show never
                            // leaves the flag stuck at true.
                            isShowingAd = true;
                        }
                    };

            // The callback is attached before show so that the shown, dismissed and failed events
            // reach it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // With no tracked activity, nothing is shown and the loaded ad is kept for a later
            // call.
            if (currentActivity != null) {
                if (currentActivity.getClass() == SplashActivity.class) {
                    appOpenAd.show(currentActivity);
                } else {
                    appOpenAd.show(currentActivity);

                }
            }

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();

        }
    }

    /** Creates and returns ad request. */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // An unset preference counts as true. When it is false, nothing is shown or fetched here.
        if (AppPreference.getInstance(myApplication.getApplicationContext()).getBoolean(PrefKey.ADS_VISIBILITY, true)) {
            // Until Mobile Ads initialization has been called, foreground events neither show an
            // ad nor start a load.
            if (GDPRHandler.isMobileAdsInitializeCalled.get()) {
                showAdIfAvailable();
            }
        }
        Log.d(LOG_TAG, "onStart");
    }


    /** Returns whether an ad has been loaded and not yet shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume record the activity, so show uses the most recently visible one.
        currentActivity = activity;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying any activity clears the reference, so showing is skipped until another
        // activity starts or resumes.
        currentActivity = null;
    }
}

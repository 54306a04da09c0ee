package com.cyneno.qrcodereaderscanner.scanner.utility.ads;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gathers consent, then starts both ad SDKs once per process; the static flag is what AdManager
 * checks before loading or showing anything.
 */
public class GDPRHandler {
    public static AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private ConsentInformation consentInformation;

    public void initializeAdsWithGDPR(Activity activity, ResultListener listener) {
        // Set tag for under age of consent. Here false means users are not under age.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Runs asynchronously; SDK startup happens in the callback once consent allows ad
        // requests, and a request error only logs, leaving ads off for this attempt.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                    // Consent gathering failed.
                    if (loadAndShowError != null) {
                        Log.w("GDPR_TAG", String.format("%s: %s",
                                loadAndShowError.getErrorCode(),
                                loadAndShowError.getMessage()));
                    }

                    // Consent has been gathered.
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk(activity, listener);
                    }
                }),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("GDPR_TAG", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk(activity, listener);
        }
    }

    private void initializeMobileAdsSdk(Activity activity, ResultListener listener) {
        // Both paths in initializeAdsWithGDPR can reach here; getAndSet lets only the first
        // through, so the SDKs start and the listener fires at most once per process.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        try {
            // Initialization exceptions are logged and swallowed; the flag stays set and the
            // listener still fires, so ads are then attempted anyway.
            MobileAds.initialize(activity);
            AudienceNetworkAds.initialize(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.canShowAds();
    }

    public interface ResultListener {
        void canShowAds();
    }
}

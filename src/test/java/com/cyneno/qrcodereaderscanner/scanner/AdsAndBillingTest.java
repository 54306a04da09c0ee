/*
 * Robolectric tests that start MainActivity through TestSupport and check the banner, the
 * interstitials, the app-open ad and the remove-ads purchase and restore. page() clicks a bottom
 * button and returns the view of the fragment it reaches. foreground() pushes stop and start
 * events into the process lifecycle, where AppOpenManager listens. Private state such as the
 * application's appOpenManager, AppOpenManager's static isShowingAd and the billing wrapper's
 * fields is read or changed through reflection. The process lifecycle is shared by every test, so
 * background() returns it to the stopped state after each one. An app-open ad needs two
 * foregrounds: the first fetches it and the second shows it.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cyneno.qrcodereaderscanner.scanner.activity.ExitActivity;
import com.cyneno.qrcodereaderscanner.scanner.activity.GenerateActivity;
import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.app.AppOpenManager;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.fragment.SelectGenerationTypeFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.SettingsFragment;
import com.cyneno.qrcodereaderscanner.scanner.utility.InAppPurchaseV6;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.GDPRHandler;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Consent starts the ads, which stop once "ads_visibility" is false; the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {

    /**
     * A new application from TestSupport.freshApp() for each test; appOpenManager() reads its
     * private field.
     */
    private Application app;
    /**
     * Preferences of that application; keys such as ads_visibility are set before MainActivity
     * starts so the activity reads them when it is created.
     */
    private AppPreference pref;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        pref = AppPreference.getInstance(app);
    }

    @Test
    public void consentStartsAdsBannerInterstitialAndAppOpenAd() throws Exception {
        MainActivity main = TestSupport.startMain();
        // The static flag is read right after start-up, so consent has already led to mobile ads
        // initialisation by the time startMain returns.
        assertTrue(GDPRHandler.isMobileAdsInitializeCalled.get());

        // Position 4 is the settings page; its banner container must be visible and hold the
        // AdView as its first child.
        ViewGroup banner = page(main, 4, SettingsFragment.class).findViewById(R.id.adViewMainGeneral);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The loaded interstitial is on screen first; the generator opens once it is dismissed.
        page(main, 1, SelectGenerationTypeFragment.class).findViewById(R.id.card_text).performClick();
        // The click has started no activity yet, so the generator is not opened directly.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Letting 10 ms of looper time pass lets the pending ad callbacks run, after which the
        // generator intent is queued.
        TestSupport.idle(Duration.ofMillis(10));
        Intent generate = shadowOf(main).getNextStartedActivity();
        assertEquals(GenerateActivity.class.getName(), generate.getComponent().getClassName());
        // The "type" extra carries the chosen generator kind; 0 is only the default for an absent
        // extra.
        assertEquals(Constants.TYPE_TEXT, generate.getIntExtra("type", 0));

        // The first foreground fetches an app-open ad, the next one shows it.
        AppOpenManager appOpen = appOpenManager();
        foreground();
        TestSupport.idle(Duration.ofMillis(10));
        // Available after the idle, so the fetch completed during those 10 ms.
        assertTrue(appOpen.isAdAvailable());
        foreground();
        // The static isShowingAd is true while the ad is on screen and false again once the idle
        // lets it close.
        assertTrue(isShowingAppOpenAd());
        TestSupport.idle(Duration.ofMillis(10));
        assertFalse(isShowingAppOpenAd());
    }

    @Test
    public void appOpenAdThatFailsToShowIsDroppedAndFetchedAgain() throws Exception {
        TestSupport.startMain();
        AppOpenManager appOpen = appOpenManager();
        foreground();
        TestSupport.idle(Duration.ofMillis(10));
        assertTrue(appOpen.isAdAvailable());

        // Hours later the cached ad has expired and fails to show.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        foreground();
        // The expired ad does not reach the screen and the cache is emptied, so isAdAvailable
        // turns false.
        assertFalse(isShowingAppOpenAd());
        assertFalse(appOpen.isAdAvailable());
        // Recovery needs two more foregrounds: this one fetches again (the idle lets the load
        // finish) and the next shows the new ad.
        foreground();
        TestSupport.idle(Duration.ofMillis(10));
        foreground();
        assertTrue(isShowingAppOpenAd());
    }

    @Test
    public void backPressAdShowsOnTheMainScreenThatAsks() {
        // The same pair is set in the ads-off test, where the back press leads straight to
        // ExitActivity, so here only the ad stands between back press and exit.
        pref.setInteger("rate_dialog_value", 1);
        pref.setBoolean("BackDialog", false);
        // The first main screen is closed and a new one opens, as a restart of the screen does.
        TestSupport.startMainController().pause().stop().destroy();
        MainActivity main = TestSupport.startMain();

        main.onBackPressed();
        // The back-press ad is on screen first; the exit screen opens once it is dismissed.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Idling lets the ad close, after which ExitActivity is the next started activity.
        TestSupport.idle(Duration.ofMillis(10));
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsOffHidesBannerAndSkipsInterstitialsAndAppOpenAd() throws Exception {
        // Written before MainActivity starts, so the activity is built with ads off from the
        // beginning.
        pref.setBoolean("ads_visibility", false);
        pref.setInteger("rate_dialog_value", 1);
        pref.setBoolean("BackDialog", false);
        MainActivity main = TestSupport.startMain();

        ViewGroup banner = page(main, 4, SettingsFragment.class).findViewById(R.id.adViewMainGeneral);
        // GONE and no children: no AdView is added at all.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        page(main, 1, SelectGenerationTypeFragment.class).findViewById(R.id.card_text).performClick();
        // With ads off the generator starts at once, with no idle in between.
        assertEquals(GenerateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        // The back press likewise opens ExitActivity at once.
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same two foregrounds with an idle that fetch and show an ad in the first test; here
        // neither happens.
        foreground();
        TestSupport.idle(Duration.ofMillis(10));
        foreground();
        assertFalse(appOpenManager().isAdAvailable());
        assertFalse(isShowingAppOpenAd());
    }

    @Test
    public void restoreAsksToRetryUntilProductsAreFetchedThenFindsNothingPaid() throws Exception {
        View settings = page(TestSupport.startMain(), 4, SettingsFragment.class);
        // A billing wrapper whose connection has not answered yet.
        Field instance = InAppPurchaseV6.class.getDeclaredField("inAppPurchase");
        instance.setAccessible(true);
        instance.set(null, null);
        settings.findViewById(R.id.restore_ads_btn).performClick();
        // Before the products arrive, restore answers with the retry toast rather than a result.
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());

        // Idling lets the connection answer and the product list arrive.
        TestSupport.idle(Duration.ofMillis(10));
        settings.findViewById(R.id.restore_ads_btn).performClick();
        // Nothing is paid, so restore reports that nothing can be restored and ads_visibility
        // keeps its default of true.
        assertEquals(app.getString(R.string.product_can_not_be_restored), ShadowToast.getTextOfLatestToast());
        assertTrue(pref.getBoolean("ads_visibility", true));
    }

    @Test
    public void adsStayOnAfterAPurchaseAttemptWhileBillingAnswersUnpaid() {
        View settings = page(TestSupport.startMain(), 4, SettingsFragment.class);
        // Purchase click plus idle runs the whole flow; the billing answers with nothing paid, so
        // ads stay on and the removed toast is never shown.
        settings.findViewById(R.id.remove_ads_btn).performClick();
        TestSupport.idle(Duration.ofMillis(10));
        assertTrue(pref.getBoolean("ads_visibility", true));
        assertNotEquals(app.getString(R.string.ads_has_been_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseRemovesAdsAndRestoreFindsIt() throws Exception {
        MainActivity main = TestSupport.startMain();
        View settings = page(main, 4, SettingsFragment.class);
        // Test-only paid store: the stand-in's package-private list of paid product ids.
        Field connector = InAppPurchaseV6.class.getDeclaredField("billingConnector");
        connector.setAccessible(true);
        Object billing = connector.get(InAppPurchaseV6.getInstance(main));
        Field paid = billing.getClass().getDeclaredField("paidProducts");
        paid.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> paidProducts = (List<String>) paid.get(billing);
        // The app's remove-ads product id is marked paid before the purchase click, so the
        // purchase flow finds it paid.
        paidProducts.add(app.getString(R.string.inapp_product_id));

        settings.findViewById(R.id.remove_ads_btn).performClick();
        TestSupport.idle(Duration.ofMillis(10));
        assertEquals(app.getString(R.string.ads_has_been_removed), ShadowToast.getTextOfLatestToast());
        // A paid purchase turns ads_visibility off and shows the removed toast.
        assertFalse(pref.getBoolean("ads_visibility", true));

        // Ads are turned back on so the restore has a visible effect; the paid list still holds
        // the product.
        pref.setBoolean("ads_visibility", true);
        settings.findViewById(R.id.restore_ads_btn).performClick();
        // Checked right after the click with no idle, so restore answers at once here.
        assertEquals(app.getString(R.string.product_has_been_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean("ads_visibility", true));
    }

    /** The pager page reached by its bottom button. */
    private static View page(MainActivity main, int position, Class<? extends Fragment> type) {
        // Indexed by pager position 0 to 4: scan, generate, history, favorites, settings.
        int[] buttons = {R.id.scanFloatMenuBtn, R.id.generateMenuBtn, R.id.historyMenuBtn,
                R.id.favoritesMenuBtn, R.id.settingsMenuBtn};
        main.findViewById(buttons[position]).performClick();
        // 600 ms of looper time lets the page switch and the fragment's view creation finish.
        TestSupport.idle(Duration.ofMillis(600));
        // The first attached fragment of the requested type wins; the position only chooses which
        // button is clicked.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // No fragment of that type is attached, so the test fails here.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The process leaves and comes back to the foreground. Robolectric does not create the
     * manifest's ProcessLifecycleOwnerInitializer when the app starts (robolectric issue 8461), so
     * the process events are sent to ProcessLifecycleOwner's lifecycle here. That lifecycle outlives
     * the test's application, so the AppOpenManagers of earlier tests are taken off it first.
     */
    private void foreground() throws Exception {
        // Cast to LifecycleRegistry so events can be pushed into the process lifecycle by hand.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // mObserverMap is the registry's private observer map; iterating it gives Map.Entry pairs
        // keyed by observer.
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        // Stale observers are collected first and removed after the loop, so the map is not
        // changed while it is iterated.
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Object entry : (Iterable<?>) map.get(process)) {
            Object observer = ((Map.Entry<?, ?>) entry).getKey();
            // Only AppOpenManagers other than the current application's are dropped; all other
            // observers stay registered.
            if (observer instanceof AppOpenManager && observer != appOpenManager()) {
                stale.add((LifecycleObserver) observer);
            }
        }
        for (LifecycleObserver observer : stale) {
            process.removeObserver(observer);
        }
        // A stop followed by a start is the return to the foreground that AppOpenManager reacts
        // to.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /** Back to the background, so the next test's application is not told ON_START while it is created. */
    @After
    public void background() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    private AppOpenManager appOpenManager() throws Exception {
        // getDeclaredField looks only at the runtime class of app, so the field must be declared
        // on that class itself.
        Field field = app.getClass().getDeclaredField("appOpenManager");
        field.setAccessible(true);
        return (AppOpenManager) field.get(app);
    }

    private static boolean isShowingAppOpenAd() throws Exception {
        // isShowingAd is static, so getBoolean takes null instead of an instance.
        Field field = AppOpenManager.class.getDeclaredField("isShowingAd");
        field.setAccessible(true);
        return field.getBoolean(null);
    }
}

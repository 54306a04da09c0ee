/*
 * Checks the rating prompts and the back and exit flow, all read back from AppPreference. The
 * counter First_Page_Rate reads 7 after the first main-activity start and 8 after the second, and
 * at 8 a two-step dialog appears after a delay; yes on both steps stores rate_dialog_value 1 and
 * opens the store page. A no answer also stores 1, and with that stored no dialog comes at 16. The
 * back key first opens ExitActivity, then shows an inline rating bar, and once rated the exit
 * screen follows a delay. Low star counts only thank and hide the bar, high ones also open the
 * store.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyneno.qrcodereaderscanner.scanner.activity.ExitActivity;
import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.UtilsApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start-counter prompt, the two rating bars, the back flow and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndExitTest {

    private Application app;
    private AppPreference pref;

    @Before
    public void setUp() {
        // Fresh application per test, so the counter and the stored answer start from the same
        // state in every test.
        app = TestSupport.freshApp();
        pref = AppPreference.getInstance(app);
    }

    @Test
    public void eighthStartAsksAndYesChainStoresAnswerAndOpensStore() {
        TestSupport.startMain();
        assertEquals(7, pref.getInteger("First_Page_Rate"));
        // With the counter at 7, a second of posted work must still show no dialog.
        TestSupport.idle(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity main = TestSupport.startMain();
        assertEquals(8, pref.getInteger("First_Page_Rate"));
        // Right after the eighth start no dialog is up yet; it appears only once a second of
        // posted work has run.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.idle(Duration.ofSeconds(1));
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title1), title(first));

        // Yes on the first step (title1) must close it and open the second step (title2); yes
        // there stores 1 and launches the store intent.
        first.findViewById(R.id.btn_yes).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals(app.getString(R.string.title2), title(second));
        second.findViewById(R.id.btn_yes).performClick();
        assertEquals(1, pref.getInteger("rate_dialog_value"));
        assertStorePage(main);
    }

    @Test
    public void promptStopsOnceAnsweredEvenAtAMultipleOfEight() {
        // Seeded at 7 so the next start brings the counter to 8 and prompts; pressing no still
        // records the answer 1.
        pref.setBoolean("isRate", false);
        pref.setInteger("First_Page_Rate", 7);
        TestSupport.startMain();
        TestSupport.idle(Duration.ofSeconds(1));
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_no).performClick();
        assertEquals(1, pref.getInteger("rate_dialog_value"));

        // Clears the shadow's dialog record so a null below means no new dialog was shown, not
        // that an old one was missed.
        ShadowDialog.reset();
        // 15 becomes 16, another multiple of eight, yet with an answer stored no dialog appears
        // even after two seconds.
        pref.setInteger("First_Page_Rate", 15);
        TestSupport.startMain();
        assertEquals(16, pref.getInteger("First_Page_Rate"));
        TestSupport.idle(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backGoesToExitThenRatingBarThenInterstitialBeforeExit() {
        MainActivity main = TestSupport.startMain();
        // The first back press launches ExitActivity and writes BackDialog as false.
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pref.getBoolean("BackDialog", true));

        // The second back press starts nothing and shows rateBarLayout2 instead.
        main.onBackPressed();
        View bar = main.findViewById(R.id.rateBarLayout2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        ((RatingBar) main.findViewById(R.id.ratingbar2)).setRating(2);
        // Two stars gives a thank-you toast, stores the answer and hides the bar.
        assertEquals("Thank you for submit", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pref.getInteger("rate_dialog_value"));
        assertEquals(View.GONE, bar.getVisibility());

        // Rated: the back-press interstitial (loaded once consent let the SDK start) is on screen
        // first; the exit screen opens when it is dismissed.
        main.onBackPressed();
        // With the answer stored the third back press starts nothing at once; ExitActivity starts
        // only after 10 ms of posted work.
        assertNull(shadowOf(main).getNextStartedActivity());
        TestSupport.idle(Duration.ofMillis(10));
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingBarsStoreAnswerAndOpenStoreForHighStars() {
        MainActivity main = TestSupport.startMain();
        ((RatingBar) main.findViewById(R.id.ratingbar2)).setRating(4);
        // Four stars on the second bar stores the answer and goes straight to the store page.
        assertEquals(1, pref.getInteger("rate_dialog_value"));
        assertStorePage(main);

        // Resetting the stored answer to -1 lets the two-step bar be shown and answered again
        // within the same activity.
        pref.setInteger("rate_dialog_value", -1);
        UtilsApp.showRatingBarTwoStep(main);
        View bar = main.findViewById(R.id.rateBarLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        RatingBar ratingBar = main.findViewById(R.id.ratingbar);
        ratingBar.setRating(3);
        // Three stars thanks, stores 1 and hides the bar but starts no activity, so the store is
        // opened only above 3 stars.
        assertEquals("Thank you for submit", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pref.getInteger("rate_dialog_value"));
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        pref.setInteger("rate_dialog_value", -1);
        UtilsApp.showRatingBarTwoStep(main);
        // Five stars on the first bar opens the store, as 4 did on the second bar.
        ratingBar.setRating(5);
        assertEquals(1, pref.getInteger("rate_dialog_value"));
        assertStorePage(main);
    }

    @Test
    public void exitScreenNoStartsMain() {
        // Built on its own; the no button must bring MainActivity back.
        Activity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // "yes" is not clicked: it calls System.exit(0), which would end the test JVM.
        exit.findViewById(R.id.no_exit).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the dialog's title text, which tells the first prompt step from the second.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title_customdialog)).getText().toString();
    }

    /**
     * Consumes the next started intent and checks it is a VIEW of the market details page for this
     * package; since it consumes, each call needs its own launch.
     */
    private void assertStorePage(Activity activity) {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}

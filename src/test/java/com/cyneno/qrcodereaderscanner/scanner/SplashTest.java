/*
 * Robolectric tests of the launcher activity, found through the package manager's launch intent as
 * Android would start it, not by class name. The first test stores dark mode and a theme colour
 * before launch and sees both applied. It also checks that an analytics event records, then times
 * the move to MainActivity after the network probe answers. The second test makes the probe fail
 * and checks that the no-internet layout replaces the splash with nothing started. It then makes a
 * host reachable, taps refresh, and checks that MainActivity follows. Each test begins with
 * freshApp, whose probe host is the local address.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher activity applies the saved look, starts analytics and probes the network. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
    }

    /** The launcher activity from the package manager, as Android starts it. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // The launcher class comes from the manifest's launch intent. The controller is returned
        // unstarted, so each test picks the lifecycle steps it needs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    /** The online answer schedules the move to MainActivity for later. */
    private static boolean mainScheduled() {
        // True once the main looper holds a task due later than its current clock. The tests use
        // this to see that the probe's answer has posted the delayed start of MainActivity.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis();
    }

    @Test
    public void savedLookAppliedAnalyticsStartedAndReachableProbeOpensMain() throws Exception {
        // Both values are written before launch, so the splash reads them when it is created.
        AppPreference.getInstance(app).setBoolean("dark", true);
        AppPreference.getInstance(app).setInteger("theme_color", 0xFF43A047);
        Activity splash = launch().setup().get();

        assertEquals(ContextCompat.getColor(app, R.color.navigationItemDark),
                AppUtils.getColorFromAttr(splash, R.attr.navigationItemColor));
        assertEquals(0xFF43A047,
                ((ColorDrawable) splash.findViewById(R.id.splashBody).getBackground()).getColor());
        // The test takes a recorded status as the sign that the splash started the analytics
        // agent.
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("splash test"));

        // After the delayed task is seen, 900 ms pass with nothing started and 200 more bring
        // MainActivity. The delay therefore lies between 900 and 1100 ms.
        TestSupport.await(SplashTest::mainScheduled);
        TestSupport.idle(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idle(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedProbeShowsNoInternetAndRetryProbesAgain() throws Exception {
        // An empty host list is what this test uses to make the probe fail.
        AppPreference.getInstance(app).setString("ping_hosts", "");
        // Only create runs here, so the splash can be seen before the off-thread answer arrives.
        // The rest of the lifecycle follows afterwards.
        ActivityController<? extends Activity> controller = launch().create();
        Activity splash = controller.get();
        // The probe runs off the UI thread: the screen is up before its answer comes back.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashscreen_id).getVisibility());
        controller.start().postCreate(null).resume().visible();
        View noInternet = splash.findViewById(R.id.no_internet_layout);
        TestSupport.await(() -> noInternet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_id).getVisibility());
        // Two further seconds with no started activity show that a failed probe does not fall
        // through to MainActivity.
        TestSupport.idle(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The host is made reachable before refresh, so the second probe succeeds. The no-internet
        // layout hides at once, before the answer comes.
        AppPreference.getInstance(app).setString("ping_hosts", "127.0.0.1");
        splash.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.GONE, noInternet.getVisibility());
        TestSupport.await(SplashTest::mainScheduled);
        TestSupport.idle(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

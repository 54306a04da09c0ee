/*
 * Drives the main screen through Robolectric along the two paths set by the camera permission.
 * Started through TestSupport.startMain, the activity fills its pager with five fragments in a
 * fixed order. Each bottom-menu button moves the pager to its own page and paints only its own
 * label in the stored theme color, and the floating scan button returns to page zero. Built
 * directly, the activity asks for the camera under request code 445; a denial answer leads to a
 * toast and a pager with no adapter.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.fragment.FavoritesFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.HistoryFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.ScanFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.SelectGenerationTypeFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.SettingsFragment;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The camera permission decides whether the five pages come; the bottom menu drives them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Theme color written to preferences before each test; the selected label must carry exactly
     * this value, so labels are compared as raw ARGB ints.
     */
    private static final int THEME = 0xFFE53935;
    private Application app;

    @Before
    public void setUp() {
        // A fresh application per test keeps preference values from one test out of the next; the
        // theme is stored before any activity exists so the tint checked below can come from it.
        app = TestSupport.freshApp();
        AppPreference.getInstance(app).setInteger("theme_color", THEME);
    }

    @Test
    public void grantedShowsFivePagesAndBottomButtonsSwitchAndTint() {
        MainActivity main = TestSupport.startMain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        // Page classes are checked by pager index, so menu button b in the loop below must land on
        // page b + 1, with page 0 being the scan page.
        assertEquals(5, adapter.getCount());
        Class<?>[] pages = {ScanFragment.class, SelectGenerationTypeFragment.class, HistoryFragment.class,
                FavoritesFragment.class, SettingsFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }

        // Color of an unselected label, resolved from the activity's theme attribute rather than
        // fixed in the test.
        int neutral = AppUtils.getColorFromAttr(main, R.attr.navigationItemColor);
        int[] buttons = {R.id.generateMenuBtn, R.id.historyMenuBtn, R.id.favoritesMenuBtn, R.id.settingsMenuBtn};
        int[] labels = {R.id.generateMenuTxt, R.id.historyMenuTxt, R.id.favoritesMenuTxt, R.id.settingsMenuTxt};
        // Buttons and labels are parallel arrays; for example clicking historyMenuBtn at b = 1
        // must show page 2 with historyMenuTxt in THEME and the other three labels in the neutral
        // color.
        for (int b = 0; b < buttons.length; b++) {
            main.findViewById(buttons[b]).performClick();
            // Runs 600 ms of posted work before the pager position and label colors are read.
            TestSupport.idle(Duration.ofMillis(600));
            assertEquals(b + 1, pager.getCurrentItem());
            for (int l = 0; l < labels.length; l++) {
                assertEquals(l == b ? THEME : neutral, ((TextView) main.findViewById(labels[l])).getCurrentTextColor());
            }
        }
        // After the loop the settings label is the highlighted one; the floating scan button must
        // go back to page 0 and drop that highlight too.
        main.findViewById(R.id.scanFloatMenuBtn).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(neutral, ((TextView) main.findViewById(R.id.settingsMenuTxt)).getCurrentTextColor());
    }

    @Test
    public void deniedAsksWithCode445ThenToastsAndLeavesPagerEmpty() {
        // Built without TestSupport.startMain; the shadow's last permission request shows the
        // activity asked for CAMERA with code 445.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(445, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Answers that request with a denial under the same code; the activity must toast
        // permission_not_granted and leave the ViewPager without an adapter.
        main.onRequestPermissionsResult(445, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) main.findViewById(R.id.viewpager)).getAdapter());
    }
}

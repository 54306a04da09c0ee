/*
 * Robolectric tests that drive the settings page of a started MainActivity through its views and
 * dialogs, then check both the value written to AppPreference and what the app shows for it. The
 * settings cover the scanner switches, the scan page's continue button, restarts into dark mode or
 * German, the theme colour card, the search engine label and the custom action. Each test begins
 * in setUp from a fresh app state with the settings page selected. The helpers click a row or
 * button and then idle the main looper for 100 ms, so the dialog or stored change exists before
 * the test reads it.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.fragment.ScanFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.SettingsFragment;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import lib.kingja.switchbutton.SwitchMultiButton;

/** Settings page: scanner switches, look, language and search settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private MainActivity main;
    private View page;

    /**
     * freshApp must run before startMain: it clears the AppPreference singleton, so every pref()
     * read in a test comes from the instance built for that test.
     */
    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        main = TestSupport.startMain();
        page = HistoryTest.page(main, R.id.settingsMenuBtn, SettingsFragment.class);
    }

    /**
     * Looks up the singleton on each call, so it sees whatever the page's own code wrote through
     * it.
     */
    private AppPreference pref() {
        return AppPreference.getInstance(app);
    }

    /**
     * Returns the AlertDialog shown most recently, not one tied to this click. A row that opens a
     * different kind of dialog would hand back an older AlertDialog.
     */
    private AlertDialog openDialog(int layout) {
        page.findViewById(layout).performClick();
        TestSupport.idle(Duration.ofMillis(100));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The idle lets work posted by the button's handler run before the caller asserts on stored
     * values or views.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The activity started by the restart, after the old one finished. */
    private MainActivity restarted() {
        // The old screen must be finishing and must have started a fresh MainActivity. Building
        // the new one from that same intent keeps any extras the restart put on it.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void eachScannerSwitchIsStoredAtOnce() {
        // ids and keys are parallel arrays: index i pairs a switch with its preference key, so
        // both must keep the same order and length.
        int[] ids = {R.id.switch_vibrate, R.id.switch_sound, R.id.switch_take_photo, R.id.switch_continue_scan,
                R.id.switch_save_duplicates, R.id.switch_copy, R.id.switch_autofocus, R.id.switch_touch_focus,
                R.id.switch_auto_url};
        String[] keys = {"vibrate", "sound", "take_photo", "continue_scan", "save_duplicates", "copy", "autofocus",
                "touch_focus", "open_url"};
        for (int i = 0; i < ids.length; i++) {
            Switch s = page.findViewById(ids[i]);
            // Two clicks test both directions. The default passed to getBoolean is the old state,
            // so a key that was never written returns was and fails against !was.
            for (int turn = 0; turn < 2; turn++) {
                boolean was = s.isChecked();
                s.performClick();
                assertEquals(keys[i], !was, pref().getBoolean(keys[i], was));
            }
        }
    }

    @Test
    public void continuousScanIsReadByTheScanner() {
        // The continue button showing on the scan page proves the scanner read the stored flag,
        // not just that the switch moved.
        page.findViewById(R.id.switch_continue_scan).performClick();
        View scan = HistoryTest.page(main, R.id.scanFloatMenuBtn, ScanFragment.class);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.continueScanButton).getVisibility());
    }

    @Test
    public void darkModeRestartsTheScreenDark() {
        page.findViewById(R.id.switch_dark_mode).performClick();
        assertTrue(pref().getBoolean("dark", false));
        MainActivity dark = restarted();
        // The restarted screen resolves the theme attribute to the dark navigation colour. After
        // 200 ms its pager must sit on item 4.
        assertEquals(app.getColor(R.color.navigationItemDark), AppUtils.getColorFromAttr(dark, R.attr.navigationItemColor));
        TestSupport.idle(Duration.ofMillis(200));
        assertEquals(4, ((ViewPager) dark.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void languageRestartsInThatLocale() {
        // Locale.getDefault is process-wide. The finally block restores it so a German default
        // does not reach later tests, even when an assertion fails.
        Locale before = Locale.getDefault();
        try {
            // Item 1 of the language list is expected to store "de" and trigger the restart.
            shadowOf(openDialog(R.id.language_layout)).clickOnItem(1);
            assertEquals("de", pref().getString("language"));
            MainActivity german = restarted();
            assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void themeColourPreviewsSavesAndCancels() {
        // stored starts as the accent colour, which is the default the app reads. The loop runs
        // Cancel before OK, so the first pass checks that cancelling keeps this default.
        int stored = app.getColor(R.color.colorAccent);
        CardView icon = page.findViewById(R.id.theme_color_icon);
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            AlertDialog dialog = openDialog(R.id.theme_color_layout);
            ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
            ((ViewGroup) picker.getChildAt(1)).getChildAt(4).performClick();
            int chosen = picker.getSelectedColor();
            assertNotEquals(stored, chosen);
            // The icon follows the picker while the dialog is still open, before any button is
            // pressed.
            assertEquals(chosen, icon.getCardBackgroundColor().getDefaultColor());
            click(dialog, button);
            if (button == AlertDialog.BUTTON_POSITIVE) stored = chosen;
            // After Cancel the icon and the stored value fall back to stored. After OK both become
            // chosen.
            assertEquals(stored, icon.getCardBackgroundColor().getDefaultColor());
            assertEquals(stored, pref().getInteger("theme_color", app.getColor(R.color.colorAccent)));
        }
    }

    /**
     * Depth-first search: returns the first view of the given type, the root included, or null
     * when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void searchEngineListAndCustomUrl() {
        // Item 1 stores the enum-style name "BING" and shows the display name "Bing".
        shadowOf(openDialog(R.id.search_engine_layout)).clickOnItem(1);
        assertEquals("BING", pref().getString("search_engine"));
        assertEquals("Bing", text(R.id.search_engine_text));

        for (String url : new String[]{null, "", "https://s.example/?q="}) {
            shadowOf(openDialog(R.id.search_engine_layout)).clickOnItem(8);
            // Item 8 opens a second dialog, so the latest AlertDialog is now the URL editor, not
            // the list.
            AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
            EditText edit = other.findViewById(R.id.editText);
            assertEquals("https://", edit.getText().toString());
            if (url != null) edit.setText(url);
            click(other, AlertDialog.BUTTON_POSITIVE);
            if (url == null || url.isEmpty()) assertEquals("BING", pref().getString("search_engine"));
        }
        assertEquals("OTHER", pref().getString("search_engine"));
        assertEquals("https://s.example/?q=", pref().getString("search_engine_other_url"));
        assertEquals("https://s.example/?q=", text(R.id.search_engine_text));
    }

    /**
     * The custom action window is read through ShadowDialog's latest plain Dialog rather than
     * through ShadowAlertDialog.
     */
    private Dialog openCustomAction() {
        page.findViewById(R.id.custom_action_layout).performClick();
        TestSupport.idle(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void customActionIsSavedAndShown() {
        Dialog dialog = openCustomAction();
        ((EditText) dialog.findViewById(R.id.editName)).setText("Look up");
        ((EditText) dialog.findViewById(R.id.editURL)).setText("https://a.example/?q=");
        ((SwitchMultiButton) dialog.findViewById(R.id.switchButton)).getChildAt(1).performClick();
        dialog.findViewById(R.id.doneBtn).performClick();
        TestSupport.idle(Duration.ofMillis(100));

        // Done must both close the dialog and store all three values. The row's label shows the
        // URL, not the name.
        assertFalse(dialog.isShowing());
        assertEquals("Look up", pref().getString("custom_action_name"));
        assertEquals("https://a.example/?q=", pref().getString("custom_action_url"));
        assertTrue(pref().getBoolean("custom_action_enabled", false));
        assertEquals("https://a.example/?q=", text(R.id.custom_action_text));
    }

    /** Turning the action on without a URL is refused. */
    @Test
    public void customActionOnWithoutUrlIsRefused() {
        Dialog dialog = openCustomAction();
        ((EditText) dialog.findViewById(R.id.editURL)).setText("");
        SwitchMultiButton onOff = dialog.findViewById(R.id.switchButton);
        // With an empty URL, the tap on tab 1 only raises a toast asking for a URL. Selection
        // stays on tab 0, so the action stays off.
        onOff.getChildAt(1).performClick();
        assertEquals(app.getString(R.string.type_here_url), ShadowToast.getTextOfLatestToast());
        assertEquals(0, onOff.getSelectedTab());
    }
}

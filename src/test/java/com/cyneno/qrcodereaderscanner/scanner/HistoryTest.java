/*
 * Seeds the six parallel preference lists of the "scanned", "created" and "favorites" groups, then
 * drives HistoryFragment inside MainActivity and checks the lists and views afterwards. The rows
 * are read through a RecyclerView that the test lays out itself, dialogs are confirmed through the
 * latest AlertDialog, and started activities, permission requests and file choosers are read from
 * and answered through Robolectric shadows. The stored lists are oldest first, while the adapter
 * shows newest first; most of the index arithmetic in the assertions comes from that reversal.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.activity.ViewResultCodeActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.fragment.HistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** History page: tabs, opening, stars, deleting, and its CSV export and import. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Key prefixes, joined with a group name such as "scanned". This order (text, date, colour,
     * type, star, image) differs from GenerateTest.LISTS, and entry() and seed() follow this one.
     */
    static final String[] FIELDS = {"result_list_of_", "date_list_of_", "color_list_of_", "type_of_code_",
            "is_favorite_of_", "image_data_of_"};

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
    }

    /** Stores entries (oldest first) in the six lists of a group; each entry is text, date, colour, type, star, image. */
    static void seed(String group, String[]... entries) {
        // Builds one list per field from column f of every entry, so all six lists of the group
        // get the same length.
        for (int f = 0; f < FIELDS.length; f++) {
            ArrayList<String> list = new ArrayList<>();
            for (String[] entry : entries) list.add(entry[f]);
            AppPreference.getInstance(null).setStringArray(FIELDS[f] + group, list);
        }
    }

    static String[] entry(String text, boolean star) {
        // For text "b" this gives date "d-b", colour "-1", type "QR_CODE" and image "empty", which
        // lets tests tell entries apart by their date as well.
        return new String[]{text, "d-" + text, "-1", "QR_CODE", String.valueOf(star), "empty"};
    }

    static List<String> stored(String key) {
        return AppPreference.getInstance(null).getStringArray(key);
    }

    /** Asserts the texts of a group and that all six lists kept its length. */
    static void assertGroup(String group, String... texts) {
        assertEquals(Arrays.asList(texts), stored("result_list_of_" + group));
        // Checking every field's length catches a removal that updated only some of the parallel
        // lists.
        for (String field : FIELDS) assertEquals(field, texts.length, stored(field + group).size());
    }

    /** Shows the page of the bottom button and returns the view of the fragment of the given type. */
    static View page(MainActivity main, int button, Class<? extends Fragment> type) {
        main.findViewById(button).performClick();
        // Gives the fragment transaction started by the click time to commit before the fragments
        // are searched.
        TestSupport.idle(Duration.ofMillis(200));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type);
    }

    static View row(View page, int position) {
        TestSupport.idle(Duration.ofMillis(100));
        RecyclerView recycler = page.findViewById(R.id.recycler_view);
        // Robolectric runs no real layout pass, so the list is measured and laid out at a fixed
        // 1080×1920 to create view holders. A position with no bound holder returns null and fails
        // with a NullPointerException.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(View page, int position) {
        return ((TextView) row(page, position).findViewById(R.id.resultText)).getText().toString();
    }

    static void confirm() {
        // Presses the positive button of the most recently shown AlertDialog; the idle lets the
        // handler's work finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(Duration.ofMillis(100));
    }

    static Intent opened(Activity main) {
        TestSupport.idle(Duration.ofMillis(100));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewResultCodeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tabsShowNewestFirstAndTapOpensCodeView() {
        seed("scanned", entry("a", false), entry("b", false), entry("c", false));
        seed("created", entry("x", false), entry("y", false));
        main = TestSupport.startMain();
        View page = page(main, R.id.historyMenuBtn, HistoryFragment.class);

        // Stored order is a, b, c, so the newest entry "c" is row 0 and "a" is row 2.
        assertEquals("c", rowText(page, 0));
        assertEquals("a", rowText(page, 2));
        row(page, 1).performClick();
        Intent intent = opened(main);
        assertEquals("b", intent.getStringExtra("resultStr_"));
        assertEquals(Constants.HISTORY_SCAN_FRAGMENT, intent.getIntExtra("key_", 0));
        assertEquals(1, intent.getIntExtra("position_", -1));

        page.findViewById(R.id.created_res_btn).performClick();
        assertEquals("y", rowText(page, 0));
        row(page, 1).performClick();
        intent = opened(main);
        assertEquals("x", intent.getStringExtra("resultStr_"));
        assertEquals(Constants.HISTORY_GENERATE_FRAGMENT, intent.getIntExtra("key_", 0));
        // Created holds [x, y], so "x" is stored at index 0 yet comes back as position 1:
        // position_ carries the row's place on screen, not the stored index.
        assertEquals(1, intent.getIntExtra("position_", -1));
    }

    @Test
    public void starAddsAndRemovesFavorite() {
        seed("scanned", entry("a", false), entry("b", false));
        main = TestSupport.startMain();
        View page = page(main, R.id.historyMenuBtn, HistoryFragment.class);

        // Row 0 is "b", stored at index 1, so only the second star flag flips. All six fields of
        // "b" are copied into favorites, with the star set to "true".
        row(page, 0).findViewById(R.id.starBtn).performClick();
        assertEquals(Arrays.asList("false", "true"), stored("is_favorite_of_scanned"));
        assertEquals(Arrays.asList("b", "d-b", "-1", "QR_CODE", "true", "empty").toString(),
                Arrays.asList(stored("result_list_of_favorites").get(0), stored("date_list_of_favorites").get(0),
                        stored("color_list_of_favorites").get(0), stored("type_of_code_favorites").get(0),
                        stored("is_favorite_of_favorites").get(0), stored("image_data_of_favorites").get(0)).toString());
        assertGroup("favorites", "b");

        row(page, 0).findViewById(R.id.starBtn).performClick();
        assertEquals(Arrays.asList("false", "false"), stored("is_favorite_of_scanned"));
        assertGroup("favorites");
    }

    /** Favourites follow the history on delete and delete-all; other favourites stay. */
    @Test
    public void deleteOneAndAllKeepFavoritesInStep() {
        seed("scanned", entry("a", false), entry("b", true), entry("c", true));
        seed("created", entry("z", true));
        seed("favorites", entry("b", true), entry("z", true), entry("c", true));
        main = TestSupport.startMain();
        View page = page(main, R.id.historyMenuBtn, HistoryFragment.class);

        // Row 0 is "c", the newest; deleting it also drops "c" from favorites, while "z", which
        // belongs to created, stays.
        row(page, 0).findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertGroup("scanned", "a", "b");
        assertEquals(Arrays.asList("false", "true"), stored("is_favorite_of_scanned"));
        assertGroup("favorites", "b", "z");

        page.findViewById(R.id.moreBtn).performClick();
        // Delete-all clears only the scanned tab and the favourites taken from it, so "z" remains
        // in both created and favorites.
        page.findViewById(R.id.deleteAll).performClick();
        confirm();
        assertGroup("scanned");
        assertGroup("favorites", "z");
        assertGroup("created", "z");
        assertEquals(View.VISIBLE, page.findViewById(R.id.noResultView).getVisibility());
    }

    /** A colour chosen in the code view shows when the page comes back, and a later delete keeps it. */
    @Test
    public void colourChosenInCodeViewSurvivesReturnAndDelete() {
        seed("created", entry("x", false), entry("y", false));
        ActivityController<MainActivity> controller = TestSupport.startMainController();
        main = controller.get();
        View page = page(main, R.id.historyMenuBtn, HistoryFragment.class);
        page.findViewById(R.id.created_res_btn).performClick();

        row(page, 0).performClick();
        // Stops MainActivity as a real launch would, then builds the code view from the captured
        // intent.
        controller.pause().stop();
        ActivityController<ViewResultCodeActivity> view = Robolectric.buildActivity(ViewResultCodeActivity.class, opened(main)).setup();
        view.get().findViewById(R.id.color_of_result_qrcode_btn).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.blueSeekBar)).setProgress(160);
        ShadowDialog.getLatestDialog().findViewById(R.id.okColorButton).performClick();
        // Mirrors the real order of returning: the code view pauses, MainActivity restarts and
        // resumes, and only then is the code view stopped and destroyed.
        view.pause();
        controller.restart().resume();
        view.stop().destroy();
        TestSupport.idle(Duration.ofMillis(100));

        // Integer.toString of 0xFF0000A0 gives a negative decimal, the same signed form the seeded
        // colours such as "-1" use.
        String chosen = Integer.toString(0xFF0000A0);
        row(page, 0).performClick();
        assertEquals(chosen, opened(main).getStringExtra("currentColor_"));
        // Row 1 is "x"; deleting it must leave y's new colour rather than the colour seeded for
        // it.
        row(page, 1).findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertEquals(Arrays.asList(chosen), stored("color_list_of_created"));
    }

    @Test
    public void exportAsksPermissionThenWritesCsvOldestFirst() throws Exception {
        seed("scanned", new String[]{"say \"hi\"", "d1", "-1", "QR_CODE", "false", "empty"},
                new String[]{"x,y", "d2", "-16776961", "EAN_13", "false", "empty"});
        main = TestSupport.startMain();
        View page = page(main, R.id.historyMenuBtn, HistoryFragment.class);

        page.findViewById(R.id.moreBtn).performClick();
        // Leaves time for the menu to show before its buttons' visibility is checked.
        TestSupport.idle(Duration.ofMillis(500));
        for (int id : new int[]{R.id.importBtn, R.id.exportBtn, R.id.deleteAll}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        page.findViewById(R.id.exportBtn).performClick();
        confirm();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Compares only the low 16 bits, the part that holds the code itself when the request is
        // started from a fragment and carries extra bits above them.
        assertEquals(445, request.requestCode & 0xffff);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests on its own, so the grant is applied and
        // the callback is called by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, chooser.intent.getAction());
        assertEquals(234, chooser.requestCode & 0xffff);
        File file = new File(app.getCacheDir(), "out.csv");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // Rows come out oldest first with every value quoted. Double quotes inside the text become
        // single quotes, and the comma in "x,y" stays inside its quotes. There is no newline after
        // the last row.
        assertEquals("date,format,text,color\n\"d1\",\"QR_CODE\",\"say 'hi'\",\"-1\"\n\"d2\",\"EAN_13\",\"x,y\",\"-16776961\"",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Runs an import through the menu, the confirm dialog and the file chooser. */
    private void importCsv(View page, String csv) throws Exception {
        File file = new File(app.getCacheDir(), "in.csv");
        // Writes the CSV into the cache directory, and the chooser is answered with a file URI
        // pointing at it.
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        page.findViewById(R.id.importBtn).performClick();
        confirm();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(345, chooser.requestCode & 0xffff);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Gives the import's work time to finish before the caller reads the lists.
        TestSupport.idle(Duration.ofMillis(100));
    }

    @Test
    public void importAddsRowsToShownTab() throws Exception {
        seed("created", entry("old", true));
        main = TestSupport.startMain();
        View page = page(main, R.id.historyMenuBtn, HistoryFragment.class);
        page.findViewById(R.id.created_res_btn).performClick();

        importCsv(page, "date,format,text,color\n\"d1\",\"QR_CODE\",\"one\",\"-1\"\n\"d2\",\"EAN_8\",\"two\",\"-256\"");
        // Imported rows are appended after the existing "old" in the tab being shown, each with
        // star "false" and image "empty", and the scanned tab stays empty.
        assertGroup("created", "old", "one", "two");
        assertEquals(Arrays.asList("d-old", "d1", "d2"), stored("date_list_of_created"));
        assertEquals(Arrays.asList("QR_CODE", "QR_CODE", "EAN_8"), stored("type_of_code_created"));
        assertEquals(Arrays.asList("-1", "-1", "-256"), stored("color_list_of_created"));
        assertEquals(Arrays.asList("empty", "empty", "empty"), stored("image_data_of_created"));
        assertEquals(Arrays.asList("true", "false", "false"), stored("is_favorite_of_created"));
        assertGroup("scanned");
        // The last imported row is the newest, so it is shown first.
        assertEquals("two", rowText(page, 0));
    }

    @Test
    public void importFillsDefaultsAndRejectsBadFiles() throws Exception {
        main = TestSupport.startMain();
        View page = page(main, R.id.historyMenuBtn, HistoryFragment.class);

        // A file with only a text column still imports; the missing date and type become "empty"
        // and the colour becomes "-16777216".
        importCsv(page, "text\n\"p\"\n\"q\"");
        assertGroup("scanned", "p", "q");
        assertEquals(Arrays.asList("empty", "empty"), stored("date_list_of_scanned"));
        assertEquals(Arrays.asList("-16777216", "-16777216"), stored("color_list_of_scanned"));
        assertEquals(Arrays.asList("empty", "empty"), stored("type_of_code_scanned"));

        String error = app.getString(R.string.error_unknown);
        // One file has no text column and the other has a colour that is not a number. Each must
        // show the error toast and leave p and q as they were.
        for (String bad : new String[]{"date,color\n\"d\",\"1\"", "text,color\n\"r\",\"red\""}) {
            // Clearing the toasts first means the assertion sees only this attempt's toast; the
            // CSV text doubles as the assertion message.
            ShadowToast.reset();
            importCsv(page, bad);
            assertEquals(bad, error, ShadowToast.getTextOfLatestToast());
            assertGroup("scanned", "p", "q");
        }
    }
}

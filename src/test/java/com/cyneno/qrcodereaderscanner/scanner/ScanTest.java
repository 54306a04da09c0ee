/*
 * Runs the scan page end to end: made-up NV21 camera frames and picked PNG files go into the
 * CustomScannerView inside ScanFragment. Results are read back from six parallel string lists in
 * AppPreference and from the intents the activity starts. start() launches MainActivity, finds the
 * fragment and waits for the camera thread to put a preview in the view. It then drains the
 * intents started during launch, so each test sees only what its own frames cause. Preferences set
 * before start() pick copy, sound, continuous scan, duplicate handling and focus modes. frame()
 * draws a ZXing-encoded code into the framing rectangle of a preview buffer, and pick() routes a
 * file through the gallery chooser's result.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.activity.ViewResultCodeActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.fragment.ScanFragment;
import com.cyneno.qrcodereaderscanner.scanner.utility.CustomScannerView;
import com.cyneno.qrcodereaderscanner.scanner.utility.CustomViewFinderView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.core.CameraWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scanning camera frames and picked pictures, and the scanner's controls. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * History lists addressed by position through list(i): 0 texts, 1 type names, 2 dates, 3
     * colors, 4 favorite flags, 5 image paths; each stored scan adds one element to every list.
     */
    private static final String[] LISTS = {"result_list_of_scanned", "type_of_code_scanned", "date_list_of_scanned",
            "color_list_of_scanned", "is_favorite_of_scanned", "image_data_of_scanned"};
    private Application app;
    private AppPreference pref;
    private MainActivity main;
    private ScanFragment scan;
    private CustomScannerView view;
    private Camera cam;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        pref = AppPreference.getInstance(app);
    }

    @Test
    public void cameraFrameWithQrCodeIsSavedAndOpened() throws Exception {
        // Copy and sound switched on so the clipboard text and the creation of a MediaPlayer can
        // be asserted.
        pref.setBoolean("copy", true);
        pref.setBoolean("sound", true);
        // One-element array so the create listener lambda can count players; the info provider
        // gives every source media info so a player can be created for it.
        int[] players = {0};
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        start();

        // A frame with no code decodes to nothing: no list entry and no started activity.
        frame(null, null);
        assertTrue(list(0).isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A QR frame adds one element to all six lists and opens ViewResultCodeActivity with the
        // text, the saved image path and the type name 'QR CODE' as extras.
        frame("hello world", BarcodeFormat.QR_CODE);
        for (int i = 0; i < LISTS.length; i++) {
            assertEquals(1, list(i).size());
        }
        assertEquals("hello world", list(0).get(0));
        assertEquals("QR CODE", list(1).get(0));
        assertEquals("false", list(4).get(0));
        // The stored image path must name a file that decodes as a bitmap, so a picture was saved
        // with the entry.
        try (InputStream in = new FileInputStream(list(5).get(0))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewResultCodeActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("hello world", result.getStringExtra("resultStr_"));
        assertEquals(list(5).get(0), result.getStringExtra("imageFile_"));
        assertEquals("QR CODE", result.getStringExtra("codeType_"));
        assertEquals("hello world", clipboard());
        // A nonzero vibration time and at least one created player show that the vibration and
        // sound feedback ran.
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);
        assertTrue(players[0] > 0);

        // Child 1 of the scanner view is the finder overlay; drawn into a bitmap after a result,
        // more than 100 of its pixels must have exactly the colorAccent_DARK value.
        View finder = view.getChildAt(1);
        Bitmap picture = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
        finder.draw(new Canvas(picture));
        int dark = main.getResources().getColor(R.color.colorAccent_DARK);
        int found = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, y) == dark) found++;
            }
        }
        assertTrue("outline pixels " + found, found > 100);
    }

    @Test
    public void continuousScanKeepsScanningAndOpensUrls() throws Exception {
        pref.setBoolean("continue_scan", true);
        pref.setBoolean("copy", true);
        start();

        // A CODE 128 result is stored with a 'barcode:' prefix, while its type reads 'CODE 128'
        // and the clipboard gets the bare digits.
        frame("12345678", BarcodeFormat.CODE_128);
        frame("https://example.com", BarcodeFormat.QR_CODE); // within 400 ms: ignored
        assertEquals(Arrays.asList("barcode:12345678"), list(0));
        assertEquals("CODE 128", list(1).get(0));
        assertEquals("12345678", clipboard());

        // Once 400 ms have passed the same URL frame is accepted and appended after the barcode
        // entry.
        TestSupport.idle(Duration.ofMillis(400));
        frame("https://example.com", BarcodeFormat.QR_CODE);
        assertEquals(Arrays.asList("barcode:12345678", "https://example.com"), list(0));
        // Newest first: the address opens after the code view of its entry.
        Intent url = shadowOf(main).getNextStartedActivity();
        // The first intent taken is the URL's VIEW intent, followed by the code views of the newer
        // and then the older entry.
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com", shadowOf(main).getNextStartedActivity().getStringExtra("resultStr_"));
        assertEquals("barcode:12345678", shadowOf(main).getNextStartedActivity().getStringExtra("resultStr_"));
        assertEquals("https://example.com", url.getDataString());
    }

    @Test
    public void repeatReplacesOldEntryAndKeepsStarWhenDuplicatesOff() throws Exception {
        // With duplicates off, scanning an existing text moves it to the end instead of adding a
        // row: 'hello' at index 0 ends at index 1 with its favorite flag 'true'.
        pref.setBoolean("save_duplicates", false);
        String[][] old = {{"hello", "other"}, {"QR CODE", "QR CODE"}, {"01.01.2020 10:00", "02.01.2020 10:00"},
                {"-16777216", "-16777216"}, {"true", "false"}, {"empty", "empty"}};
        for (int i = 0; i < LISTS.length; i++) {
            pref.setStringArray(LISTS[i], new ArrayList<>(Arrays.asList(old[i])));
        }
        // A favorite matching 'hello' by text and old date; after the rescan its date must follow
        // the entry's new timestamp.
        pref.setStringArray("result_list_of_favorites", new ArrayList<>(Arrays.asList("hello")));
        pref.setStringArray("date_list_of_favorites", new ArrayList<>(Arrays.asList("01.01.2020 10:00")));
        start();

        frame("hello", BarcodeFormat.QR_CODE);
        assertEquals(Arrays.asList("other", "hello"), list(0));
        assertEquals(Arrays.asList("false", "true"), list(4));
        for (int i = 0; i < LISTS.length; i++) {
            assertEquals(2, list(i).size());
        }
        // The favourite now carries the new entry's date.
        assertEquals(Arrays.asList(list(2).get(1)), pref.getStringArray("date_list_of_favorites"));
        // Rules out the date simply being kept from the old entry.
        assertFalse("01.01.2020 10:00".equals(list(2).get(1)));
    }

    @Test
    public void flashCameraZoomAndMenuButtons() throws Exception {
        start();
        View root = scan.requireView();
        ImageView flash = root.findViewById(R.id.flash);
        View buttons = root.findViewById(R.id.bottomBtns);
        FloatingActionButton menu = root.findViewById(R.id.bottomMenuBtn);

        // The menu button toggles bottomBtns and swaps its icon between menu and close; 700 ms of
        // posted work lets the toggle finish.
        menu.performClick();
        TestSupport.idle(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(R.drawable.ic_close_btn, shadowOf(menu.getDrawable()).getCreatedFromResId());

        // Each flash click flips the 'flash' preference, shows the icon for the opposite action
        // and sets the camera to torch or off mode.
        flash.performClick();
        assertTrue(pref.getBoolean("flash", false));
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        flash.performClick();
        assertFalse(pref.getBoolean("flash", true));
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());

        // The camera stand-in has no zoom of its own; give it one.
        cam.getParameters().set("zoom-supported", "true");
        cam.getParameters().set("max-zoom", "30");
        ((SeekBar) root.findViewById(R.id.seekBar)).setProgress(50);
        // With max-zoom 30, progress 50 must give zoom 15, so the bar's progress is scaled into
        // the camera's zoom range.
        assertEquals(15, cam.getParameters().getZoom());

        // Switching camera puts a new preview in child 0, so awaitCamera waits for a child other
        // than the old one; the id goes 0 to 1 to 0 and is stored in cam_id.
        View old = view.getChildAt(0);
        root.findViewById(R.id.camera).performClick();
        awaitCamera(old);
        assertEquals(1, pref.getInteger("cam_id"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        old = view.getChildAt(0);
        root.findViewById(R.id.camera).performClick();
        awaitCamera(old);
        assertEquals(0, pref.getInteger("cam_id"));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // A second menu click hides the buttons again and restores the menu icon.
        menu.performClick();
        TestSupport.idle(Duration.ofMillis(700));
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(R.drawable.ic_menu_btn, shadowOf(menu.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void focusFollowsSettingsAndHandleResizesFrame() throws Exception {
        // Autofocus and touch focus off first, so a tap in the framing rect must not request
        // focus.
        pref.setBoolean("autofocus", false);
        pref.setBoolean("touch_focus", false);
        // The surface stand-in is created but never sized, so the preview starts only when
        // continuous mode resumes it after a result.
        pref.setBoolean("continue_scan", true);
        start();
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        // Calls surfaceCreated by hand on each callback registered on the view's holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        frame("hello", BarcodeFormat.QR_CODE);
        // 1500 ms of posted work lets continuous mode resume the preview after the result.
        TestSupport.idle(Duration.ofMillis(1500));
        // The view's own camera (the test's Camera.open(0) is another instance).
        Field wrapper = CustomScannerView.class.getDeclaredField("cameraWrapper");
        wrapper.setAccessible(true);
        Camera camera = ((CameraWrapper) wrapper.get(view)).mCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        CustomViewFinderView finder = (CustomViewFinderView) view.getChildAt(1);
        int x = finder.getFramingRect().centerX(), y = finder.getFramingRect().centerY();
        touch(x, y, x, y);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        pref.setBoolean("autofocus", true);
        pref.setBoolean("touch_focus", true);
        // Leaving the scan page and coming back through the menu applies the new focus settings,
        // and autofocus is requested at once.
        main.findViewById(R.id.generateMenuBtn).performClick();
        main.findViewById(R.id.scanFloatMenuBtn).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Completing the pending focus callback clears the request, so the next check sees only
        // what the tap asks for.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        touch(x, y, x, y);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        // Dragging from the frame's bottom-right corner to the center plus (50, 40) resizes the
        // frame around its center: half-width 50 and half-height 40 give Rect(x - 50, y - 40, x +
        // 50, y + 40), and the drag requests no focus.
        touch(finder.getFramingRect().right, finder.getFramingRect().bottom, x + 50, y + 40);
        Rect resized = new Rect(x - 50, y - 40, x + 50, y + 40);
        assertEquals(resized, finder.getFramingRect());
        // For a 640x480 preview the rect mapped into preview coordinates equals the on-screen rect
        // in this setup.
        assertEquals(resized, view.getFramingRectInPreview(640, 480));
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void galleryPictureIsDecodedAndSaved() throws Exception {
        start();
        // A 200x200 QR code upright, then a 200x60 CODE 128 turned 90 degrees; both decode, and
        // picked pictures store 'empty' as their image path.
        pick(code("picked", BarcodeFormat.QR_CODE, 200, 0), 0);
        pick(code("87654321", BarcodeFormat.CODE_128, 200, 60), 90);
        assertEquals(Arrays.asList("picked", "barcode:87654321"), list(0));
        assertEquals(Arrays.asList("QR CODE", "CODE 128"), list(1));
        assertEquals(Arrays.asList("empty", "empty"), list(5));
        // Intents come newest first, so this is the code view of the second pick.
        assertEquals("barcode:87654321", shadowOf(main).getNextStartedActivity().getStringExtra("resultStr_"));

        // A blank picture gives the error_nothing_find toast and no new entry.
        pick(null, 0);
        assertEquals(main.getString(R.string.error_nothing_find), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(0).size());

        // A file that is no picture at all is reported the same way.
        ShadowToast.reset();
        // Three bytes that form no image, decoded through the same gallery path.
        File broken = new File(app.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        pick(broken);
        assertEquals(main.getString(R.string.error_nothing_find), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(0).size());
    }

    /**
     * Shared by every test: launches the activity, finds the scan fragment among the fragment
     * manager's fragments, and takes the scanner view as the first child of content_frame.
     */
    private void start() throws InterruptedException {
        main = TestSupport.startMain();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScanFragment) scan = (ScanFragment) f;
        }
        view = (CustomScannerView) ((ViewGroup) scan.requireView().findViewById(R.id.content_frame)).getChildAt(0);
        awaitCamera(null);
        // Opened by the test for the preview size and the parameters it reads and writes; the view
        // drives its own Camera, reached by reflection in the focus test.
        cam = Camera.open(0);
        // Drains every intent started during launch so assertions see only those caused by the
        // test's own actions.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** Waits (bounded) until the camera set-up posted from the camera thread has put a new preview in the view. */
    private void awaitCamera(View old) throws InterruptedException {
        TestSupport.await(() -> view.getChildCount() > 0 && view.getChildAt(0) != old);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down at the first point, then move and up at the second, so equal points act as a tap and
     * different ones as a drag.
     */
    private void touch(int downX, int downY, int upX, int upY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, upX, upY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    /** Picks a PNG of the code (or a blank one), turned by the angle, through the gallery button. */
    private void pick(BitMatrix code, int angle) throws Exception {
        // 300x300 white canvas with the code drawn at a 20 px margin, so a 200-wide code fits with
        // white space around it; a null code leaves it blank.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) picture.setPixel(x + 20, y + 20, Color.BLACK);
            }
        }
        Matrix turn = new Matrix();
        turn.postRotate(angle);
        // createBitmap with the rotation matrix turns the whole picture; for 0 or 90 degrees the
        // 300x300 square keeps its size.
        picture = Bitmap.createBitmap(picture, 0, 0, 300, 300, turn, false);
        // nanoTime in the name keeps each pick's file separate in the cache directory.
        File file = new File(app.getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(file);
    }

    /** Hands the file to the scanner as the gallery's answer to its picker. */
    private void pick(File file) {
        scan.requireView().findViewById(R.id.gallery).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BitMatrix code(String text, BarcodeFormat format, int width, int height) throws Exception {
        // QR codes are square, so the width stands for both sides; other formats use the given
        // height.
        return new MultiFormatWriter().encode(text, format, width, format == BarcodeFormat.QR_CODE ? width : height);
    }

    /** Hands the scanner one NV21 preview frame: white, with the code (if any) black in the scan frame. */
    private void frame(String text, BarcodeFormat format) throws Exception {
        // NV21 layout: w*h luminance bytes, then w*h/2 interleaved chroma bytes, so 640x480 needs
        // 460800 bytes; luminance 255 is white and chroma 128 carries no color.
        Camera.Size s = cam.getParameters().getPreviewSize();
        int w = s.width;
        byte[] data = new byte[w * s.height * 3 / 2];
        Arrays.fill(data, 0, w * s.height, (byte) 255);
        Arrays.fill(data, w * s.height, data.length, (byte) 128);
        Rect r = view.getFramingRectInPreview(w, s.height);
        if (text != null) {
            // Code sized to fit the framing rect: width is the rect's smaller side, height half
            // the rect's height, which is used only for non-QR formats.
            BitMatrix code = code(text, format, Math.min(r.width(), r.height()), r.height() / 2);
            int left = r.centerX() - code.getWidth() / 2;
            int top = r.centerY() - code.getHeight() / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Only the luminance plane is written: 0 at row-major index (top + y) * w +
                    // left + x marks a black module.
                    if (code.get(x, y)) data[(top + y) * w + left + x] = 0;
                }
            }
        }
        // Calls the view's preview callback directly, then runs the main looper so result handling
        // posted from it completes.
        view.onPreviewFrame(data, cam);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> list(int index) {
        return pref.getStringArray(LISTS[index]);
    }

    /**
     * Text of the first item in the primary clip; a test reading it before any copy has no clip to
     * read.
     */
    private String clipboard() {
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }
}

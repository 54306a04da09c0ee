/*
 * Robolectric tests for ViewResultCodeActivity, opened through ActivityUtils.invokeResultActivity
 * as the history does. A picture counts as a drawn code once GenerateTest.decode reads the
 * expected text back from it, and waitForCode polls until that holds. The colour test recolours
 * through the picker dialog, then checks both the pixels and the colour stored in
 * color_list_of_scanned. The photo test checks that a readable image file is shown as it is and
 * that a path with no file falls back to drawing the code from the text.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.decode;
import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.list;
import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cyneno.qrcodereaderscanner.scanner.activity.ViewResultCodeActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The code view draws the code (or shows its photo) and recolours it. */
@RunWith(RobolectricTestRunner.class)
public class CodeViewTest {

    @Before
    public void setUp() {
        // A fresh application, so the preference lists start empty.
        TestSupport.freshApp();
    }

    @Test
    public void drawsCodeAndColourPickerRedrawsItAndStoresColourForItsScreen() throws Exception {
        // One colour per scanned entry, oldest first; the view opened at position 0 belongs to the
        // last one, which the picker must replace.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).setStringArray("color_list_of_scanned",
                new ArrayList<>(Arrays.asList("-65536", "-16777216")));
        // The image path names no file, so the view draws the code from the text.
        ViewResultCodeActivity view = open("view me", "empty");
        ImageView image = view.findViewById(R.id.result_qr_code_img);
        // The first drawing uses the black colour passed by open().
        Bitmap black = waitForCode(image, "view me");
        assertEquals(Color.BLACK, darkColour(black));

        view.findViewById(R.id.color_of_result_qrcode_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((SeekBar) picker.findViewById(R.id.redSeekBar)).setProgress(200);
        ((SeekBar) picker.findViewById(R.id.blueSeekBar)).setProgress(40);
        // Red 200 and blue 40 with green at 0 give 0xFFC80028: C8 is 200 and 28 is 40.
        picker.findViewById(R.id.okColorButton).performClick();
        // The redraw does not happen inside the click, so the test waits until the ImageView holds
        // a different bitmap object.
        waitFor(() -> bitmap(image) != black);

        int chosen = 0xFFC80028;
        assertEquals(chosen, darkColour(waitForCode(image, "view me")));
        // The screen shows newest first, so its position 0 is the last stored entry.
        assertEquals(Arrays.asList("-65536", Integer.toString(chosen)), list("color_list_of_scanned"));
    }

    @Test
    public void showsStoredPhotoOrDrawsTheTextWhenThePhotoIsUnreadable() throws Exception {
        // A solid 30x20 PNG in a temporary file, so that the photo can be told apart from a drawn
        // code.
        File photo = File.createTempFile("photo", ".png");
        Bitmap blue = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewResultCodeActivity view = open("some text", photo.getPath());
        Bitmap shown = bitmap(view.findViewById(R.id.result_qr_code_img));
        // Width 30 and the pixel colour prove the photo itself is shown, not a code drawn from the
        // text.
        assertEquals(30, shown.getWidth());
        assertEquals(0xFF3366CC, shown.getPixel(10, 10));
        // A photo has no drawn code to recolour, so the colour button is not visible.
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.color_of_result_qrcode_btn).getVisibility());

        // The path has no file behind it, so the view falls back to drawing a code for the text.
        ViewResultCodeActivity fallback = open("some text", photo.getPath() + ".missing");
        waitForCode(fallback.findViewById(R.id.result_qr_code_img), "some text");
    }

    /** Opens the code view as the history does it, for the newest scanned entry. */
    private static ViewResultCodeActivity open(String text, String imageFile) {
        // A bare Activity serves as the caller; the intent it starts is read back from its shadow
        // and used to build the code view.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Position 0 with HISTORY_SCAN_FRAGMENT is the newest scanned entry; the colour goes in as
        // a decimal string, as the stored list keeps it.
        ActivityUtils.getInstance().invokeResultActivity(from, text, imageFile, "QR CODE",
                Integer.toString(Color.BLACK), Constants.HISTORY_SCAN_FRAGMENT, 0);
        return Robolectric.buildActivity(ViewResultCodeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Waits until the view shows a picture that decodes to text (the layout's placeholder does not). */
    private static Bitmap waitForCode(ImageView image, String text) {
        // decode throws on a picture without a readable code, such as the placeholder, and that
        // counts as not yet.
        waitFor(() -> {
            try {
                return text.equals(decode(bitmap(image)));
            } catch (Exception e) {
                return false;
            }
        });
        return bitmap(image);
    }

    private static Bitmap bitmap(ImageView image) {
        // Expects a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The one colour besides white that the picture is drawn in. */
    private static int darkColour(Bitmap bitmap) {
        // Every pixel is copied into one array, row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int dark = Color.WHITE;
        for (int pixel : pixels) {
            if (pixel != Color.WHITE) {
                // All non-white pixels must share one colour, or the assertion fails.
                assertTrue(dark == Color.WHITE || dark == pixel);
                dark = pixel;
            }
        }
        // Returns WHITE when the picture has no other colour.
        return dark;
    }
}

/*
 * Drives GenerateActivity under Robolectric and checks what it produces by decoding the
 * ImageView's bitmap with ZXing, and what it stores by reading the six parallel "..._of_created"
 * preference lists. The helper generate types into the input fields, clicks the button and waits
 * for a new drawable, so every test depends on the activity drawing off the main looper. Each test
 * starts from TestSupport.freshApp, so the lists begin empty unless a test seeds them. The helpers
 * are package-visible and static so other tests can reuse them.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyneno.qrcodereaderscanner.scanner.activity.GenerateActivity;
import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Generating a code, its duplicate rule, and saving and sharing it on GenerateActivity. */
@RunWith(RobolectricTestRunner.class)
public class GenerateTest {
    /**
     * Indexes are positional: 0 result text, 1 code type, 2 date, 3 colour, 4 star flag, 5 image
     * data. last(index) and the seeding in the duplicate test rely on this order.
     */
    static final String[] LISTS = {"result_list_of_created", "type_of_code_created", "date_list_of_created",
            "color_list_of_created", "is_favorite_of_created", "image_data_of_created"};
    /**
     * Input fields in the order type() fills them, so the n-th argument of type or generate goes
     * to the n-th field here.
     */
    private static final int[] FIELDS = {R.id.inputText, R.id.inputText2, R.id.inputText3, R.id.inputText4, R.id.inputText5};

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void cardOpensGenerateWhichDrawsAndStoresTheCode() throws Exception {
        // Reaches GenerateActivity the way a user does, then rebuilds it from the captured intent,
        // because Robolectric records started activities rather than launching them.
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.generateMenuBtn).performClick();
        TestSupport.idle(Duration.ofSeconds(1));
        main.findViewById(R.id.card_url).performClick();
        TestSupport.idle(Duration.ofMillis(100));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GenerateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.TYPE_WEB, intent.getIntExtra("type", 0));

        GenerateActivity activity = Robolectric.buildActivity(GenerateActivity.class, intent).setup().get();
        assertEquals("http://example.com", generate(activity, "example.com"));
        // The date (index 2) is left out because it holds the time of generation; only its count
        // is checked on the next line.
        assertEquals(Arrays.asList("http://example.com", "QR CODE", "-16777216", "false", "empty"),
                Arrays.asList(last(0), last(1), last(3), last(4), last(5)));
        assertEquals(1, list(LISTS[2]).size());
    }

    @Test
    public void eachTypedTypeBuildsItsPayloadOnceItsFieldsAreFilled() throws Exception {
        // Each call appends one entry, so after these nine calls every list holds nine items in
        // call order. A null field argument, as for GEO, leaves that field empty and fills the
        // following ones.
        check(Constants.TYPE_TEXT, "hello world", "hello world");
        check(Constants.TYPE_PHONE, "TEL:+49301234", "+49301234");
        check(Constants.TYPE_VCARD, "BEGIN:VCARD\nVERSION:3.0\nN:Ann Lee\nTEL:555\nEMAIL:ann@x.org\nADR:Main St 1\nEND:VCARD",
                "Ann Lee", "555", "Main St 1", "ann@x.org");
        check(Constants.TYPE_SMS, "SMSTO:555:hi there", "555", "hi there");
        check(Constants.TYPE_EMAIL, "MATMSG:TO:a@b.org;SUB:Subj;BODY:Body;;", "a@b.org", "Subj", "Body");
        check(Constants.TYPE_BARCODE, "barcode:12345", "12345");
        check(Constants.TYPE_GEO, "GEO:52.5,13.4", null, "52.5", "13.4");
        check(Constants.TYPE_APP, "https://play.google.com/store/apps/details?id=a.b",
                "https://play.google.com/store/apps/details?id=a.b");
        check(Constants.TYPE_WIFI, "WIFI:S:Home;T:WPA;P:secret;;", "Home", "secret");
        // Only the barcode type, the sixth call, is stored as "BARCODE"; every other type is
        // stored as "QR CODE".
        assertEquals(Arrays.asList("QR CODE", "QR CODE", "QR CODE", "QR CODE", "QR CODE", "BARCODE", "QR CODE",
                "QR CODE", "QR CODE"), list(LISTS[1]));
        for (String key : LISTS) {
            assertEquals(key, 9, list(key).size());
        }
    }

    /** Clicks with the fields empty (nothing stored), then fills them and checks payload and picture. */
    private void check(int type, String payload, String... fields) throws Exception {
        GenerateActivity activity = open(type);
        // Size before the click, so the check below proves an empty form stores nothing even when
        // earlier calls already filled the list.
        int before = list(LISTS[0]).size();
        activity.findViewById(R.id.generate_btn).performClick();
        // settle rather than waitFor, since no visible change is expected to wait for.
        settle();
        assertEquals(before, list(LISTS[0]).size());
        // The payload is checked twice: decoded from the picture, and as the newest stored result.
        assertEquals(payload, generate(activity, fields));
        assertEquals(payload, last(0));
    }

    @Test
    public void contactEmailWithoutAtIsRefused() {
        GenerateActivity activity = open(Constants.TYPE_VCARD);
        // Only the name and the fourth field are filled; the email has no "@", so the activity
        // shows the R.string.not_correct_wifi toast and stores nothing.
        type(activity, "Ann", null, null, "ann.x.org");
        activity.findViewById(R.id.generate_btn).performClick();
        settle();
        assertTrue(list(LISTS[0]).isEmpty());
        assertEquals(activity.getString(R.string.not_correct_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatWithoutDuplicatesReplacesEntryKeepingStarAndMovesFavouriteDate() throws Exception {
        AppPreference pref = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        // With duplicates off, generating an existing text must move that entry rather than add a
        // second one.
        pref.setBoolean("save_duplicates", false);
        String[][] stored = {{"same", "other"}, {"QR CODE", "QR CODE"}, {"01.01.2020 10:00", "02.01.2020 10:00"},
                {"-16777216", "-16777216"}, {"true", "false"}, {"empty", "empty"}};
        for (int i = 0; i < LISTS.length; i++) {
            pref.setStringArray(LISTS[i], new ArrayList<>(Arrays.asList(stored[i])));
        }
        pref.setStringArray("result_list_of_favorites", new ArrayList<>(Collections.singletonList("same")));
        pref.setStringArray("date_list_of_favorites", new ArrayList<>(Collections.singletonList("01.01.2020 10:00")));

        // "same" sits at index 0 with star "true"; it is removed there and appended at the end, so
        // the results become [other, same] and its star moves with it to [false, true]. Its
        // favourite date is replaced by the new creation date, and all six lists keep length 2.
        generate(open(Constants.TYPE_TEXT), "same");

        assertEquals(Arrays.asList("other", "same"), list(LISTS[0]));
        assertEquals(Arrays.asList("false", "true"), list(LISTS[4]));
        String newDate = last(2);
        assertNotEquals("01.01.2020 10:00", newDate);
        assertEquals(Collections.singletonList(newDate), list("date_list_of_favorites"));
        for (String key : LISTS) {
            assertEquals(key, 2, list(key).size());
        }
    }

    @Test
    public void savedDocumentAndSharedPictureHoldTheCode() throws Exception {
        GenerateActivity activity = open(Constants.TYPE_TEXT);
        generate(activity, "save me");

        activity.findViewById(R.id.save_layout_btn).performClick();
        // Clicking save asks for a document; the test answers with a temp file's URI and waits for
        // the success toast before reading the file back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        File file = File.createTempFile("saved", ".png");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String done = activity.getString(R.string.successfully);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        try (InputStream in = new FileInputStream(file)) {
            assertEquals("save me", decode(BitmapFactory.decodeStream(in)));
        }

        activity.findViewById(R.id.shareqr_layout_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The two-argument getParcelableExtra is the typed form added in API 33.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        // Left open: closing a provider's stream needs java.io opened to Robolectric on Java 17.
        assertEquals("save me", decode(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream))));
    }

    @Test
    public void pictureThatCannotBeWrittenIsReportedAsAnError() throws Exception {
        GenerateActivity activity = open(Constants.TYPE_TEXT);
        generate(activity, "save me");
        // With no document picker the picture goes to the app's folder, whose place a file holds.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.SAVE_TO);
        folder.getParentFile().mkdirs();
        // createNewFile returning true shows the path was free, so a plain file now sits where the
        // folder has to be created.
        assertTrue(folder.createNewFile());

        activity.findViewById(R.id.save_layout_btn).performClick();
        String error = activity.getString(R.string.error_unknown);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    static GenerateActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenerateActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(GenerateActivity.class, intent).setup().get();
    }

    /**
     * More arguments than FIELDS has would throw ArrayIndexOutOfBoundsException.
     */
    static void type(Activity activity, String... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                ((EditText) activity.findViewById(FIELDS[i])).setText(fields[i]);
            }
        }
    }

    /** Types the fields, clicks generate, waits for the new picture and returns its decoded text. */
    static String generate(Activity activity, String... fields) throws Exception {
        type(activity, fields);
        ImageView image = activity.findViewById(R.id.outputBitmap);
        // The previous drawable, kept so the wait below needs a different drawable instance and
        // cannot pass on a stale picture.
        Drawable old = image.getDrawable();
        activity.findViewById(R.id.generate_btn).performClick();
        waitFor(() -> image.getDrawable() != old && activity.findViewById(R.id.outputLayout).getVisibility() == View.VISIBLE);
        return decode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    static List<String> list(String key) {
        return AppPreference.getInstance(RuntimeEnvironment.getApplication()).getStringArray(key);
    }

    /** The newest entry of the created list LISTS[index]. */
    static String last(int index) {
        // Throws IndexOutOfBoundsException when the list is empty.
        List<String> values = list(LISTS[index]);
        return values.get(values.size() - 1);
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each running 10 ms of looper time and then sleeping 20 ms of real time
        // so background threads can progress; the test fails after roughly ten seconds of
        // sleeping.
        for (int i = 0; i < 500; i++) {
            TestSupport.idle(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out");
    }

    /** Lets background work that might have been started finish. */
    static void settle() {
        // Always runs all ten rounds, unlike waitFor, because the caller has no condition to stop
        // on.
        for (int i = 0; i < 10; i++) {
            TestSupport.idle(Duration.ofMillis(10));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Stride w copies whole rows into a packed ARGB array, which RGBLuminanceSource then turns
        // into luminance.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // MultiFormatReader tries every supported format, so it reads both QR codes and barcodes;
        // TRY_HARDER spends more time searching. It throws if no code is found, which fails the
        // test.
        return new MultiFormatReader().decode(binary,
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}

/*
 * Robolectric tests that open GenerateActivity through GenerateTest.open for one type at a time
 * and drive the helpers that fill its inputs. A test ContentProvider registered under the contacts
 * authority answers the contact pick. The package manager's shadow installs the launcher apps, and
 * the PlaceGeocoder shadow, applied through @Config, resolves addresses. Location updates come
 * from the location manager's shadow. The date and time pickers fill the calendar event's start
 * and end. The clipboard is read when the window gains focus. Generated payloads are read back
 * through GenerateTest's list and last helpers.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.generate;
import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.last;
import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.list;
import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.open;
import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.settle;
import static com.cyneno.qrcodereaderscanner.scanner.GenerateTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cyneno.qrcodereaderscanner.scanner.activity.GenerateActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The helpers of GenerateActivity that fill its fields. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GenerateHelpersTest.PlaceGeocoder.class)
public class GenerateHelpersTest {
    private Application app;

    @Before
    public void setUp() {
        // A fresh application, so the stored generated lists start empty.
        app = TestSupport.freshApp();
    }

    @Test
    public void pickedContactFillsNameAndNumber() {
        // Registers Contacts under the contacts authority so the activity's queries reach it; the
        // permission is granted before the button is clicked.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        GenerateActivity activity = open(Constants.TYPE_VCARD);
        activity.findViewById(R.id.contact_choose_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The result below is sent with the same request intent, so it comes back under this
        // request code.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Contact id 7 is the only one the provider knows; any other id gives an empty cursor.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // The name comes from the contacts query and the number from the phone query.
        assertEquals("Ann Lee", text(activity, R.id.inputText));
        assertEquals("555 123", text(activity, R.id.inputText2));
    }

    @Test
    public void installedAppsAreListedSortedAndOneFillsItsStoreUrl() {
        // Zeta is installed before Alpha, so a sorted list differs from the install order.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String name : new String[]{"Zeta", "Alpha"}) {
            PackageInfo info = new PackageInfo();
            // Package names become org.zeta and org.alpha.
            info.packageName = "org." + name.toLowerCase(Locale.ROOT);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // The label shown for each app is taken from nonLocalizedLabel.
            info.applicationInfo.nonLocalizedLabel = name;
            packages.installPackage(info);
            ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
            // Each package gets an activity with a MAIN and LAUNCHER filter, so it shows up as a
            // launchable app.
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
        GenerateActivity activity = open(Constants.TYPE_APP);
        activity.findViewById(R.id.contact_choose_btn).performClick();
        // The app list dialog does not appear at once, so the test waits until an AppCompat
        // AlertDialog is the latest dialog.
        GenerateTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = apps.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
            // Every row must show an icon.
            assertNotNull(((ImageView) adapter.getView(i, null, apps).findViewById(R.id.iv_user_profile_image)).getDrawable());
        }
        // Other installed packages may be listed too, so only inclusion is checked, while the
        // order check covers the whole list.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Alpha", "Zeta")));
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);

        // Clicks Zeta by its index in the list, wherever sorting put it.
        apps.performItemClick(null, names.indexOf("Zeta"), 0);
        // The store URL ends with the package name after id=.
        assertEquals("https://play.google.com/store/apps/details?id=org.zeta", text(activity, R.id.inputText));
    }

    @Test
    public void addressLookupMapTapAndMyLocationFillAddressAndCoordinates() {
        GenerateActivity activity = open(Constants.TYPE_GEO);
        // A one-element array lets the map callback store the map.
        GoogleMap[] map = new GoogleMap[1];
        View mapView = activity.findViewById(R.id.mapView);
        ((com.google.android.gms.maps.MapView) mapView).getMapAsync(m -> map[0] = m);
        // Idling lets the getMapAsync callback run, so map[0] is set.
        TestSupport.idle(Duration.ofMillis(10));

        // "Berlin" is the only name PlaceGeocoder resolves, to 52.5, 13.4.
        type(activity, "Berlin");
        activity.findViewById(R.id.contact_choose_btn).performClick();
        // A null address skips the text check; only the coordinates and the marker are compared.
        assertPlace(activity, map[0], null, 52.5, 13.4);

        // A tap 40 px right of the map's centre: DOWN, then UP 50 ms later at the same point.
        long now = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f + 40;
        float y = mapView.getHeight() / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // East of centre means a longitude a little above 13.4, while the latitude stays 52.5
        // because the tap is at the centre height.
        double lng = Double.parseDouble(text(activity, R.id.inputText3));
        assertTrue(String.valueOf(lng), lng > 13.4 && lng < 13.5);
        // Reverse geocoding names the point after its latitude, so "Place 52.5".
        assertPlace(activity, map[0], "Place 52.5", 52.5, lng);

        // Both location permissions and the network provider are enabled before the button click.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activity.findViewById(R.id.myLocation).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.1);
        here.setLongitude(11.6);
        // The simulated fix at 48.1, 11.6 reaches the activity during the idle.
        shadowOf(locations).simulateLocation(here);
        TestSupport.idle(Duration.ofMillis(10));
        assertPlace(activity, map[0], "Place 48.1", 48.1, 11.6);
    }

    /**
     * Expects exactly one marker, so each new place must replace the previous marker rather than
     * add one.
     */
    private static void assertPlace(Activity activity, GoogleMap map, String address, double lat, double lng) {
        if (address != null) {
            assertEquals(address, text(activity, R.id.inputText));
        }
        // Coordinates are parsed from the text fields and compared with a 1e-9 tolerance.
        assertEquals(lat, Double.parseDouble(text(activity, R.id.inputText2)), 1e-9);
        assertEquals(lng, Double.parseDouble(text(activity, R.id.inputText3)), 1e-9);
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(lat, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(lng, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void datePickersFillEventStartAndEndForItsCalendarPayload() throws Exception {
        GenerateActivity activity = open(Constants.TYPE_EVENT);
        type(activity, "Party", "Hall", "Fun");
        // Generating before any date is picked stores nothing: the first of GenerateTest.LISTS
        // stays empty.
        activity.findViewById(R.id.generate_btn).performClick();
        settle();
        assertTrue(list(GenerateTest.LISTS[0]).isEmpty());

        // Calendar months start at 0, so month 4 is May; the start is 6 May 2030 at 09:07 and the
        // end at 23:30 on the same day.
        Date start = pick(activity, R.id.choose_start_date, 2030, 4, 6, 9, 7);
        Date end = pick(activity, R.id.choose_end_date, 2030, 4, 6, 23, 30);
        // The fields show the chosen local time in the "dd MMM, yyyy HH:mm" format.
        assertEquals(new SimpleDateFormat("dd MMM, yyyy HH:mm").format(start), text(activity, R.id.inputText4));
        assertEquals(new SimpleDateFormat("dd MMM, yyyy HH:mm").format(end), text(activity, R.id.inputText5));

        // The payload carries UTC times: with a GMT default zone, 6 May 2030 09:07 becomes
        // 20300506T090700Z.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("GMT"));
        String payload = "BEGIN:VCALENDAR\nVERSION:2.0\nBEGIN:VEVENT\nSUMMARY:Party\nLOCATION:Hall\nDESCRIPTION:Fun\n"
                + "DTSTART:" + utc.format(start) + "\nDTEND:" + utc.format(end) + "\nEND:VEVENT\nEND:VCALENDAR";
        // The payload is both what generate returns and the newest entry of the first stored list.
        assertEquals(payload, generate(activity));
        assertEquals(payload, last(0));
    }

    private static Date pick(Activity activity, int button, int year, int month, int day, int hour, int minute) {
        activity.findViewById(button).performClick();
        // The date dialog is confirmed first; its confirmation opens the time dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the time dialog appear before it is read.
        TestSupport.idle(Duration.ofMillis(10));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(Duration.ofMillis(10));
        // The expected Date is built in the default zone from the same fields the dialogs were
        // given.
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    @Test
    public void clipboardTextIsGeneratedOnFocusAndEmptyClipboardToasts() throws Exception {
        GenerateActivity activity = open(Constants.TYPE_CLIPBOARD);
        // Gaining window focus triggers the clipboard read; the clipboard is still empty here.
        activity.onWindowFocusChanged(true);
        settle();
        assertEquals(activity.getString(R.string.clipboard_is_empty), ShadowToast.getTextOfLatestToast());
        // An empty clipboard only shows a toast and stores nothing.
        assertTrue(list(GenerateTest.LISTS[0]).isEmpty());

        // Text is put on the clipboard, and a second focus gain generates a code from it.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("t", "from clip"));
        activity.onWindowFocusChanged(true);
        // Generation finishes later, so the test waits for exactly one stored entry.
        GenerateTest.waitFor(() -> list(GenerateTest.LISTS[0]).size() == 1);
        assertEquals("from clip", last(0));
        // The clipboard text is also copied into the input.
        assertEquals("from clip", text(activity, R.id.inputText));
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** The contacts provider: contact 7, "Ann Lee", with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A first path segment of "contacts" marks the contact lookup; any other URI is
            // answered as the phone lookup.
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
                // parseId reads the trailing id segment of the URI.
                if (ContentUris.parseId(uri) == 7) {
                    contacts.addRow(new Object[]{"7", "1", "Ann Lee"});
                }
                return contacts;
            }
            // "data1" is the data table column that holds the phone number.
            MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
            // args[0] carries the contact id of the phone query; the query must pass selection
            // arguments.
            if ("7".equals(args[0])) {
                phones.addRow(new Object[]{"555 123"});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The geocoder: "Berlin" lies at 52.5, 13.4; any point is named "Place" and its latitude. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * While the shadow is active, this replaces Geocoder's name lookup.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Only the exact name "Berlin" resolves; anything else gives no result.
            return "Berlin".equals(name) ? Collections.singletonList(place(52.5, 13.4)) : Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Any point resolves to one address at that same point.
            return Collections.singletonList(place(latitude, longitude));
        }

        private static Address place(double latitude, double longitude) {
            Address address = new Address(Locale.ROOT);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            // The address line is "Place " plus the latitude, so 52.5 gives "Place 52.5".
            address.setAddressLine(0, "Place " + latitude);
            return address;
        }
    }
}

/*
 * Builds a screen that turns user input into a QR code or barcode image, records each result in a
 * preference-backed history, and lets the user save or share the image. The intent's "type" extra
 * picks one code type in initListener, which lays out up to five input fields and stores the
 * choice in the static CURRENT_BTN. The generate switch, generateCode, onTextChanged and the
 * contact result all read that value. The activity is its own TextWatcher, so any edit reruns a
 * per-type check that sets generate_action, and the generate button acts only when that flag is 1.
 * A click builds a type-specific payload and hands it to generateCode, whose asynchronous result
 * shows the bitmap and calls saveResults; helpers fill fields from a contact, an installed app, a
 * geocoded address, the device location or a map tap.
 */
package com.cyneno.qrcodereaderscanner.scanner.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.adapter.ArrayAdapterWithIcon;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.CodeGenerator;
import com.cyneno.qrcodereaderscanner.scanner.utility.CustomMapView;
import com.cyneno.qrcodereaderscanner.scanner.utility.InstalledAppInfo;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements TextWatcher for the five input fields and OnMapReadyCallback for the location map;
 * both callbacks work on the fields of this one instance.
 */
public class GenerateActivity extends AppCompatActivity implements TextWatcher, OnMapReadyCallback {
    /**
     * Code type ids held in CURRENT_BTN; they are the case labels of the generate switch and the
     * values tested in onTextChanged and onActivityResult.
     */
    private static final int CONTACT = 1;
    private static final int URL = 2;
    private static final int EMAIL = 3;
    private static final int WIFI = 4;
    private static final int BARCODE = 5;
    private static final int SMS = 6;
    private static final int PHONE = 7;
    private static final int LOCATION = 8;
    private static final int EVENT = 9;
    private static final int CLIPBOARD = 10;
    private static final int APPLICATION = 11;
    /**
     * Values of CURRENT_DATE_BUTTON, telling onTime whether the picked moment belongs to the start
     * or the end field.
     */
    private static final int START_DATE = 0;
    private static final int END_DATE = 1;
    /**
     * TEXT is 0, which is also the default value of the static CURRENT_BTN before any type has
     * been chosen.
     */
    private static final int TEXT = 0;
    private static final int TYPE_QR = 0;
    private static final int TYPE_BAR = 1;

    private Toolbar toolbar;
    private Spinner wifiType;
    private EditText inputText;
    private EditText inputText2;
    private EditText inputText3;
    private EditText inputText4;
    private EditText inputText5;
    private ImageView outputBitmap;
    /**
     * Last generated bitmap, used by the share and save buttons; null until generateCode has
     * delivered a result.
     */
    private Bitmap output;
    private Context mContext;
    private Activity mActivity;
    private ImageView typeImg;
    private RelativeLayout generateBGLayout;
    private ImageButton find_mini_btn;
    Button btnColor;
    ColorPicker colorPicker;

    private LinearLayout outputLayout;
    private LinearLayout share;
    private LinearLayout save;
    private CardView generate_btn;
    private ImageView saveIcon;
    private ImageView shareIcon;
    private ImageButton start_date_btn;
    private ImageButton end_date_btn;

    /**
     * Chooses what find_mini_btn does: FIND_CONTACT, FIND_ADDRESS or FIND_APPLICATION, set per
     * code type in initListener.
     */
    private int current_find_action = 0;
    // Actions of the find button
    private static final int FIND_CONTACT = 0;
    private static final int FIND_ADDRESS = 1;
    private static final int FIND_APPLICATION = 2;
    /**
     * Set by the permission flow; starts false and is set true once both location permissions are
     * seen as granted.
     */
    private boolean mLocationPermissionsGranted = false;
    private GoogleMap gMap;
    private CustomMapView mapView;
    private AppCompatButton myLocationBtn;
    private boolean isLocationPermissionForWIFI = false;
    /**
     * 1 when the fields required by the current type are non-empty, otherwise 0; written only by
     * setGenerateButtonState.
     */
    private int generate_action = 0;
    RelativeLayout mapLayout;
    TextView typeText;
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    static final int PICK_CONTACT = 1;

    /**
     * Parts of the date being picked; -100 means the part has not been chosen yet in the current
     * picking round.
     */
    private int year;
    private int month;
    private int day;
    private int hours;
    private int minutes;
    int generationType;

    /**
     * Picked start and end moments used for DTSTART and DTEND; null until the time picker has
     * completed for that field.
     */
    private Date startDatePattern;
    private Date endDatePattern;

    /**
     * Stream opened in onActivityResult for request 123 and handed to saveImage, which clears it;
     * null at other times.
     */
    OutputStream outputStreamForAndroidKitKatAndAbove = null;

    /**
     * Order matters: initVar applies the dark theme before initView calls setContentView, initView
     * binds every view before initFunctionality and initListener use them, and initListener needs
     * generationType read in initVar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVar();
        initView(savedInstanceState);
        initFunctionality();
        initListener();
    }

    /**
     * A MapView does not follow the activity lifecycle on its own, so low-memory and destroy
     * events are forwarded to it.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * setTheme takes effect only because it runs before setContentView. A missing "type" extra
     * falls back to Constants.TYPE_TEXT. The full-screen ad is loaded here for later use.
     */
    private void initVar() {
        if (AppPreference.getInstance(getApplicationContext()).getBoolean("dark", false)) {
            setTheme(R.style.DarkTheme);
        }

        mActivity = this;
        mContext = getApplicationContext();
        generationType = getIntent().getIntExtra("type", Constants.TYPE_TEXT);

        AdManager.getInstance(mActivity).loadFullScreenAd(mActivity);
    }

    private void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_generate);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.menu_generate));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inputText = findViewById(R.id.inputText);
        inputText2 = findViewById(R.id.inputText2);
        inputText3 = findViewById(R.id.inputText3);
        inputText4 = findViewById(R.id.inputText4);
        inputText5 = findViewById(R.id.inputText5);
        inputLayout = findViewById(R.id.inputLayout);
        inputLayout2 = findViewById(R.id.inputLayout2);
        inputLayout3 = findViewById(R.id.inputLayout3);
        inputLayout4 = findViewById(R.id.inputLayout4);
        inputLayout5 = findViewById(R.id.inputLayout5);
        outputBitmap = findViewById(R.id.outputBitmap);
        outputLayout = findViewById(R.id.outputLayout);
        typeImg = findViewById(R.id.type_img);
        typeText = findViewById(R.id.type_text);
        generateBGLayout = findViewById(R.id.generateBGLayout);
        find_mini_btn = findViewById(R.id.contact_choose_btn);
        start_date_btn = findViewById(R.id.choose_start_date);
        end_date_btn = findViewById(R.id.choose_end_date);
        save = findViewById(R.id.save_layout_btn);
        share = findViewById(R.id.shareqr_layout_btn);
        saveIcon = findViewById(R.id.save_of_result_qrcode_btn);
        shareIcon = findViewById(R.id.share_of_result_qrcode_btn);
        generate_btn = findViewById(R.id.generate_btn);
        wifiType = findViewById(R.id.wifi_type);
        colorPicker = new ColorPicker(mActivity, 0, 0, 0);
        btnColor = colorPicker.findViewById(R.id.okColorButton);
        mapLayout = findViewById(R.id.mapLayout);
        myLocationBtn = findViewById(R.id.myLocation);
        mapView = findViewById(R.id.mapView);
        // MapView needs its onCreate with the saved state before getMapAsync; onMapReady later
        // stores the map in gMap, so gMap stays null until that callback runs.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Hidden by default; initListener shows it only for app, contact, SMS, phone and geo
        // modes, the ones with a lookup.
        find_mini_btn.setVisibility(View.INVISIBLE);

        setThemeColor();

        final FrameLayout frameLayout = findViewById(R.id.adViewMainGeneral);
        AdManager.getInstance(mActivity).showBannerAd(frameLayout, mActivity);
    }

    private void setThemeColor() {
        // Falls back to colorAccent when no "theme_color" preference is stored. This runs again on
        // every text change through setGenerateButtonState.
        int mThemeColor = AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent));

        getWindow().setStatusBarColor(mThemeColor);
        toolbar.setBackgroundColor(mThemeColor);
        myLocationBtn.setBackgroundColor(mThemeColor);
        saveIcon.setColorFilter(mThemeColor);
        shareIcon.setColorFilter(mThemeColor);
    }

    private void initFunctionality() {
        // One watcher, this activity, serves all five fields, so onTextChanged cannot tell which
        // field changed and rechecks the whole set for the current type.
        inputText.addTextChangedListener(this);
        inputText2.addTextChangedListener(this);
        inputText3.addTextChangedListener(this);
        inputText4.addTextChangedListener(this);
        inputText5.addTextChangedListener(this);

    }

    private void initListener() {
        // Clicks do nothing until onTextChanged has set generate_action to 1.
        generate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (generate_action == 1) {
                    // Passes Color.BLACK to CodeGenerator.setBLACK before each run, matching the
                    // Color.BLACK that saveResults stores for every entry.
                    CodeGenerator.setBLACK(Color.BLACK);

                    // input starts as the first field's raw text; most cases overwrite it with a
                    // formatted payload, and its final value is what is encoded and stored in
                    // history.
                    input = inputText.getText().toString();
                    switch (CURRENT_BTN) {
                        case TEXT:
                        case CLIPBOARD:
                            generateCode(input, "QR CODE");
                            break;

                        case CONTACT:
                            // An email is rejected only when it is non-empty and lacks "@"; an
                            // empty email passes and yields an empty EMAIL: line. A rejection
                            // generates nothing.
                            if (!inputText4.getText().toString().contains("@") && inputText4.getText().length() != 0) {
                                inputText4.setTextColor(getResources().getColor(R.color.viewfinder_laser));
                                AppUtils.showToast(mContext, getResources().getString(R.string.not_correct_wifi));
                                // Shows the email text in the warning color and restores black
                                // after 500 ms.
                                new Handler().postDelayed(() -> inputText4.setTextColor(getResources().getColor(R.color.materialcolorpicker__black)), 500);
                            } else {
                                // vCard 3.0 text with one property per line: name from field 1,
                                // phone from field 2, email from field 4 and address from field 3,
                                // inserted as typed without escaping.
                                input = "BEGIN:VCARD\n" +
                                        "VERSION:3.0\n"
                                        + "N:" + inputText.getText().toString() + "\n"
                                        + "TEL:" + inputText2.getText().toString() + "\n"
                                        + "EMAIL:" + inputText4.getText().toString() + "\n"
                                        + "ADR:" + inputText3.getText().toString() + "\n"
                                        + "END:VCARD";
                                generateCode(input, "QR CODE");
                            }
                            break;
                        case URL:
                        case APPLICATION:
                            if (input.contains("https://") || input.contains("http://")) {
                                generateCode(input, "QR CODE");
                            } else {
                                input = "http://" + input;
                                generateCode(input, "QR CODE");
                            }
                            break;

                        case EMAIL:
                            // Recipient, subject and body separated by semicolons and closed with
                            // a double semicolon; onTextChanged requires all three fields before
                            // generate is enabled.
                            input = "MATMSG:TO:" + inputText.getText().toString() + ";"
                                    + "SUB:" + inputText2.getText().toString() + ";"
                                    + "BODY:" + inputText3.getText().toString() + ";;";
                            generateCode(input, "QR CODE");
                            break;

                        case WIFI:
                            String selectedWifiType = "";

                            // Spinner position 0 maps to WPA and 1 to WEP; any other position
                            // leaves the type empty. For SSID Home, WPA and password secret the
                            // payload is WIFI:S:Home;T:WPA;P:secret;;.
                            if (wifiType.getSelectedItemPosition() == 0) {
                                selectedWifiType = "WPA";
                            } else if (wifiType.getSelectedItemPosition() == 1) {
                                selectedWifiType = "WEP";
                            }

                            // With no recognised type the T: field is left out, giving
                            // WIFI:S:<ssid>;P:<password>;;.
                            if (selectedWifiType.equals("")) {
                                input = "WIFI:S:" + inputText.getText().toString() + ";"
                                        + "P:" + inputText2.getText().toString() + ";;";
                                generateCode(input, "QR CODE");
                            } else {
                                input = "WIFI:S:" + inputText.getText().toString() + ";"
                                        + "T:" + selectedWifiType + ";"
                                        + "P:" + inputText2.getText().toString() + ";;";
                                generateCode(input, "QR CODE");
                            }

                            break;

                        case BARCODE:
                            // The "barcode:" prefix is part of the string passed on, so it is both
                            // encoded and saved in history; generateCode chooses the barcode
                            // generator from CURRENT_BTN, not from the "BARCODE" label.
                            input = "barcode:" + input;
                            generateCode(input, "BARCODE");
                            break;

                        case SMS:
                            // Number and message joined after SMSTO: with a colon; both fields
                            // must be non-empty before generate is enabled.
                            input = "SMSTO:" + inputText.getText().toString() + ":"
                                    + inputText2.getText().toString();
                            generateCode(input, "QR CODE");
                            break;

                        case PHONE:
                            // Only the first field is used, prefixed with TEL:.
                            input = "TEL:" + inputText.getText().toString();
                            generateCode(input, "QR CODE");
                            break;

                        case LOCATION:
                            // Latitude and longitude fields joined by a comma after GEO:; the
                            // address text in inputText is only a search helper and is not
                            // encoded.
                            input = "GEO:" + inputText2.getText().toString() + ","
                                    + inputText3.getText().toString();
                            generateCode(input, "QR CODE");
                            break;

                        case EVENT:
                            String summary = "";
                            String location = "";
                            String description = "";
                            String dateStart = "";
                            String dateEnd = "";

                            // Each event line is added only when its field has text, and each ends
                            // in a newline so the pieces join directly into the VEVENT body.
                            if (inputText.getText().toString().length() != 0)
                                summary = "SUMMARY:" + inputText.getText().toString() + "\n";
                            if (inputText2.getText().toString().length() != 0)
                                location = "LOCATION:" + inputText2.getText().toString() + "\n";
                            if (inputText3.getText().toString().length() != 0)
                                description = "DESCRIPTION:" + inputText3.getText().toString() + "\n";
                            // The displayed date text is only a guard; the value written comes
                            // from startDatePattern, set by the time picker.
                            if (inputText4.getText().toString().length() != 0 && startDatePattern != null) {
                                try {
                                    // Formats in GMT with a literal Z, converting the picked local
                                    // time to UTC: a time picked as 18:30 in a zone two hours
                                    // ahead of UTC is written as T163000Z.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    dateStart = "DTSTART:" + format.format(startDatePattern) + "\n";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (inputText5.getText().toString().length() != 0 && endDatePattern != null) {
                                try {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    dateEnd = "DTEND:" + format.format(endDatePattern) + "\n";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Wraps the optional lines in a VCALENDAR 2.0 and VEVENT envelope;
                            // empty optional lines add nothing.
                            input = "BEGIN:VCALENDAR\n" +
                                    "VERSION:2.0\n" +
                                    "BEGIN:VEVENT\n"
                                    + summary
                                    + location
                                    + description
                                    + dateStart
                                    + dateEnd +
                                    "END:VEVENT\n" +
                                    "END:VCALENDAR";

                            generateCode(input, "QR CODE");
                            break;
                    }
                }
            }
        });

        // The generate switch reads the selection directly from wifiType, so these callbacks keep
        // no state.
        wifiType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Lays out the screen for the requested type and sets CURRENT_BTN. TEXT and CLIPBOARD are
        // tested by separate ifs before the else-if chain; if no branch matches, CURRENT_BTN keeps
        // the value the static field already held, 0 (TEXT) in a fresh process.
        if (generationType == Constants.TYPE_TEXT) {
            CURRENT_BTN = TEXT;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_text));
            find_mini_btn.setVisibility(View.INVISIBLE);
            inputText.setHint(R.string.type_here_text);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            typeImg.setImageResource(R.drawable.ic_plain_text);
            typeText.setText(R.string.result_text);
        }

        // In clipboard mode the field is filled and a code generated from onWindowFocusChanged
        // rather than from typing.
        if (generationType == Constants.TYPE_CLIPBOARD) {
            CURRENT_BTN = CLIPBOARD;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_clipboard));
            find_mini_btn.setVisibility(View.INVISIBLE);
            inputText.setHint(R.string.type_here_text);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            typeImg.setImageResource(R.drawable.ic_clipboard);
            typeText.setText(R.string.result_clipboard);
        }

        // App mode shares the URL branch of the generate switch; its lookup button opens
        // showAppList.
        if (generationType == Constants.TYPE_APP) {
            CURRENT_BTN = APPLICATION;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_app));
            find_mini_btn.setVisibility(View.VISIBLE);
            find_mini_btn.setImageResource(R.drawable.ic_contact_plus_btn);
            current_find_action = FIND_APPLICATION;
            inputText.setHint(R.string.type_here_app_url);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            typeImg.setImageResource(R.drawable.ic_app);
            typeText.setText(R.string.result_app);
        } else if (generationType == Constants.TYPE_VCARD) {
            CURRENT_BTN = CONTACT;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_contact));
            find_mini_btn.setVisibility(View.VISIBLE);
            find_mini_btn.setImageResource(R.drawable.ic_contact_plus_btn);
            current_find_action = FIND_CONTACT;
            inputText.setHint(R.string.type_here_name);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText2.setHint(R.string.type_here_phone_number);
            inputText2.setInputType(InputType.TYPE_CLASS_PHONE);
            inputText3.setHint(R.string.type_here_address);
            inputText3.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText4.setHint(R.string.type_here_email);
            inputText4.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputLayout2.setVisibility(View.VISIBLE);
            inputLayout3.setVisibility(View.VISIBLE);
            inputLayout4.setVisibility(View.VISIBLE);
            typeImg.setImageResource(R.drawable.ic_vcard);
            typeText.setText(R.string.result_vcard);
        } else if (generationType == Constants.TYPE_WEB) {
            CURRENT_BTN = URL;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_web));
            find_mini_btn.setVisibility(View.INVISIBLE);
            inputText.setHint(R.string.type_here_url);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
            typeImg.setImageResource(R.drawable.ic_web);
            typeText.setText(R.string.result_url);
        } else if (generationType == Constants.TYPE_EMAIL) {
            // Email mode shows recipient, subject and a multi-line body; the body is given twice
            // the first input layout's minimum height.
            CURRENT_BTN = EMAIL;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_email));
            find_mini_btn.setVisibility(View.INVISIBLE);
            inputText.setHint(R.string.type_here_email);
            inputText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputText2.setHint(R.string.type_here_email_subject);
            inputText2.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText3.setHint(R.string.type_here_text);
            inputText3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            inputLayout2.setVisibility(View.VISIBLE);
            inputLayout3.setVisibility(View.VISIBLE);
            inputText3.setMinHeight(inputLayout.getMinimumHeight() * 2);
            typeImg.setImageResource(R.drawable.ic_email);
            typeText.setText(R.string.result_email);
        } else if (generationType == Constants.TYPE_WIFI) {
            // WiFi mode hides inputText5 but shows inputLayout5, while event mode shows inputText5
            // and hides wifiType. onTextChanged requires only the SSID here.
            CURRENT_BTN = WIFI;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_wifi));
            find_mini_btn.setVisibility(View.INVISIBLE);
            inputText5.setVisibility(View.GONE);
            inputText.setHint(R.string.type_here_wifi_ssid);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText2.setHint(R.string.type_here_wifi_password);
            inputText2.setInputType(InputType.TYPE_CLASS_TEXT);
            inputLayout2.setVisibility(View.VISIBLE);
            inputLayout5.setVisibility(View.VISIBLE);
            typeImg.setImageResource(R.drawable.ic_wifi);
            typeText.setText(R.string.result_wifi);
        } else if (generationType == Constants.TYPE_BARCODE) {
            CURRENT_BTN = BARCODE;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_barcode));
            find_mini_btn.setVisibility(View.INVISIBLE);
            inputText.setHint(R.string.type_here_barcode);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
            typeImg.setImageResource(R.drawable.ic_barcode);
            typeText.setText(R.string.result_barcode);
        } else if (generationType == Constants.TYPE_SMS) {
            // SMS and phone modes use the lookup button to fill the number from a picked contact,
            // handled in onActivityResult.
            CURRENT_BTN = SMS;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_sms));
            find_mini_btn.setVisibility(View.VISIBLE);
            find_mini_btn.setImageResource(R.drawable.ic_contact_plus_btn);
            current_find_action = FIND_CONTACT;
            inputText.setHint(R.string.type_here_phone_number);
            inputText.setInputType(InputType.TYPE_CLASS_PHONE);
            inputText2.setHint(R.string.type_here_sms_text);
            inputText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            inputLayout2.setVisibility(View.VISIBLE);
            inputText2.setMinHeight(inputLayout.getMinimumHeight() * 2);
            typeImg.setImageResource(R.drawable.ic_sms);
            typeText.setText(R.string.result_sms);
        } else if (generationType == Constants.TYPE_PHONE) {
            CURRENT_BTN = PHONE;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_call));
            find_mini_btn.setVisibility(View.VISIBLE);
            find_mini_btn.setImageResource(R.drawable.ic_contact_plus_btn);
            current_find_action = FIND_CONTACT;
            inputText.setHint(R.string.type_here_phone_number);
            inputText.setInputType(InputType.TYPE_CLASS_PHONE);
            typeImg.setImageResource(R.drawable.ic_call);
            typeText.setText(R.string.result_phone);
        } else if (generationType == Constants.TYPE_GEO) {
            // Geo mode shows the map. inputText holds an address to search, while fields 2 and 3
            // hold the latitude and longitude that are encoded.
            CURRENT_BTN = LOCATION;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_location));
            find_mini_btn.setVisibility(View.VISIBLE);
            find_mini_btn.setImageResource(R.drawable.ic_search_mini_btn);
            current_find_action = FIND_ADDRESS;
            mapLayout.setVisibility(View.VISIBLE);
            inputText.setHint(R.string.type_here_address_to_find);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText2.setHint(R.string.type_here_latitude);
            inputText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputText3.setHint(R.string.type_here_longitude);
            inputText3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputLayout2.setVisibility(View.VISIBLE);
            inputLayout3.setVisibility(View.VISIBLE);
            typeImg.setImageResource(R.drawable.ic_location);
            typeText.setText(R.string.result_geo);
        } else if (generationType == Constants.TYPE_EVENT) {
            // The start and end fields are not focusable, so only the date buttons' picker chain
            // fills them; all five fields must be non-empty to enable generate.
            CURRENT_BTN = EVENT;
            generateBGLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_event));
            find_mini_btn.setVisibility(View.INVISIBLE);
            inputText.setHint(R.string.type_here_event_title);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText2.setHint(R.string.type_here_event_location);
            inputText2.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText3.setHint(R.string.type_here_event_description);
            inputText3.setInputType(InputType.TYPE_CLASS_TEXT);
            inputText4.setHint(R.string.type_here_start_date);
            inputText5.setHint(R.string.type_here_end_date);
            inputText4.setFocusable(false);
            inputText5.setFocusable(false);
            wifiType.setVisibility(View.GONE);
            start_date_btn.setVisibility(View.VISIBLE);
            end_date_btn.setVisibility(View.VISIBLE);
            inputLayout2.setVisibility(View.VISIBLE);
            inputLayout3.setVisibility(View.VISIBLE);
            inputLayout4.setVisibility(View.VISIBLE);
            inputLayout5.setVisibility(View.VISIBLE);
            typeImg.setImageResource(R.drawable.ic_event);
            typeText.setText(R.string.result_event);
        }

        // One button, three lookups, chosen by the current_find_action set above.
        find_mini_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_find_action == FIND_CONTACT) {
                    // When the permission is missing this only starts a request, and the user must
                    // tap again after granting it.
                    if (checkReadContactsPermission()) {
                        Intent contactPickerIntent =
                                new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_CONTACT);
                    }
                } else if (current_find_action == FIND_ADDRESS) {
                    try {
                        // The coordinate fields are written only after a location was found. No
                        // match makes the lookup or the .latitude access throw, and the user is
                        // told so here.
                        LatLng selectedLatLng = getLocationFromAddress(mContext, inputText.getText().toString());
                        getLocationOnMapByCoordinates(selectedLatLng);
                        inputText2.setText(String.valueOf(selectedLatLng.latitude));
                        inputText3.setText(String.valueOf(selectedLatLng.longitude));
                    } catch (Exception e) {
                        Toast.makeText(mActivity, R.string.error_nothing_try_enter_manually, Toast.LENGTH_SHORT).show();
                    }
                } else if (current_find_action == FIND_APPLICATION) {
                    showAppList();
                }
            }
        });

        // Resets all five date parts to the -100 sentinel so onTime accepts only a date and time
        // picked in this round, and records that the result goes to the start field.
        start_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CURRENT_DATE_BUTTON = START_DATE;
                year = -100;
                month = -100;
                day = -100;
                hours = -100;
                minutes = -100;
                showDatePicker();
            }
        });

        // Same chain as the start button, but the result goes to inputText5 and endDatePattern.
        end_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CURRENT_DATE_BUTTON = END_DATE;
                year = -100;
                month = -100;
                day = -100;
                hours = -100;
                minutes = -100;
                showDatePicker();
            }
        });

        // A direct save passes whatever outputStreamForAndroidKitKatAndAbove holds, normally null;
        // the stream path runs from onActivityResult.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        // Shares the last generated bitmap; output is null until generateCode has produced a
        // result.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareImage(mActivity, output);
            }
        });

        // Starts the location chain: permission check, location-service check, then initMap and
        // getCurrentLocation.
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLocationPermissionForWIFI = false;
                checkLocationPermission();
            }
        });
    }

    /**
     * input is scratch space for the generate switch. inputStr keeps the exact string of the last
     * generated code and is passed to AppUtils.saveImage with the bitmap.
     */
    String input;
    private String inputStr;
    /**
     * Static, so the value is shared by every instance of this activity and outlives it;
     * initListener rewrites it on each creation when the type matches a branch.
     */
    private static int CURRENT_BTN;
    private static int TYPE;
    RelativeLayout inputLayout;
    RelativeLayout inputLayout2;
    RelativeLayout inputLayout3;
    RelativeLayout inputLayout4;
    RelativeLayout inputLayout5;

    /**
     * The listener is attached before execute, so it is in place before generation starts.
     * onResult updates output and inputStr, shows the image, appends the entry to history and
     * hides the soft keyboard.
     */
    private void generateCode(final String input, final String typeOfCode) {
        final CodeGenerator generator = new CodeGenerator();
        // The generator is picked by CURRENT_BTN; typeOfCode is only the label stored in history.
        if (CURRENT_BTN == BARCODE) {
            generator.generateBarFor(input);
        } else {
            generator.generateQRFor(input, "QR");
        }
        generator.setResultListener(new CodeGenerator.ResultListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                output = bitmap;
                inputStr = input;
                outputBitmap.setImageBitmap(bitmap);
                outputLayout.setVisibility(View.VISIBLE);
                saveResults(input, typeOfCode);
                // getCurrentFocus can be null when no view has focus; the resulting exception is
                // swallowed because hiding the keyboard is not needed for the result.
                try {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        });
        generator.execute();
    }

    /**
     * History is six parallel string lists in preferences, kept index-aligned: text, type label,
     * date, color, favorite flag and image data. Each call appends one element to each list, so
     * one index names the same entry in all six.
     */
    private void saveResults(String input, String typeOfCode) {
        ArrayList<String> result = AppPreference.getInstance(mActivity).getStringArray("result_list_of_created");
        ArrayList<String> type_of_codes = AppPreference.getInstance(mActivity).getStringArray("type_of_code_created");
        ArrayList<String> date_of_codes = AppPreference.getInstance(mActivity).getStringArray("date_list_of_created");
        ArrayList<String> color_of_codes = AppPreference.getInstance(mActivity).getStringArray("color_list_of_created");
        ArrayList<String> favoriteList = AppPreference.getInstance(mContext).getStringArray("is_favorite_of_created");
        ArrayList<String> imageList = AppPreference.getInstance(mContext).getStringArray("image_data_of_created");

        // The US locale gets month-first dates, every other locale day-first; both use a 24-hour
        // clock.
        SimpleDateFormat sdf = Locale.getDefault().equals(Locale.US) ? new SimpleDateFormat("MM.dd.yyyy HH:mm") : new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String currentDate = sdf.format(Calendar.getInstance().getTime());

        // Duplicates are kept unless the "save_duplicates" preference is false.
        boolean saveDuplicate = AppPreference.getInstance(mContext).getBoolean("save_duplicates", true);
        int pos = -1000;
        String isFav = "false";

        if (!saveDuplicate) {
            try {
                // The loop does not break, so pos ends at the last matching index; -1000 marks no
                // match. With history A, B, A and input A, pos becomes 2.
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).equals(input)) {
                        pos = i;
                    }
                }
                if (pos != -1000) {
                    // The old entry's favorite flag is carried over, and for a favorite its date
                    // in the favorites lists is moved to the new timestamp so both lists still
                    // match.
                    isFav = favoriteList.get(pos);

                    if (Boolean.parseBoolean(isFav)) {
                        updateFavoriteDate(result.get(pos), date_of_codes.get(pos), currentDate);
                    }

                    // The old entry is removed from all six lists at one index and re-added at the
                    // end below, so regenerating a text moves it to the newest position. Any
                    // exception here is printed and the new entry is still appended.
                    result.remove(pos);
                    date_of_codes.remove(pos);
                    color_of_codes.remove(pos);
                    type_of_codes.remove(pos);
                    favoriteList.remove(pos);
                    imageList.remove(pos);
                } else {
                    isFav = "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        result.add(input);
        AppPreference.getInstance(mContext).setStringArray("result_list_of_created", result);
        type_of_codes.add(typeOfCode);
        AppPreference.getInstance(mActivity).setStringArray("type_of_code_created", type_of_codes);
        date_of_codes.add(currentDate);
        AppPreference.getInstance(mContext).setStringArray("date_list_of_created", date_of_codes);
        // Color is stored as the decimal string of Color.BLACK and image data as "empty".
        color_of_codes.add(Integer.toString(Color.BLACK));
        AppPreference.getInstance(mContext).setStringArray("color_list_of_created", color_of_codes);
        favoriteList.add(isFav);
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_created", favoriteList);
        imageList.add("empty");
        AppPreference.getInstance(mContext).setStringArray("image_data_of_created", imageList);
    }

    /**
     * Finds the first favorite whose text and date both match the old history entry and replaces
     * its date; matching on the date too tells apart favorites that share the same text.
     */
    private void updateFavoriteDate(String result, String oldDate, String newDate) {
        ArrayList<String> resultsFav = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("result_list_of_favorites"));
        ArrayList<String> datesFav = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("date_list_of_favorites"));

        for (int i = 0; i < resultsFav.size(); i++) {
            if (resultsFav.get(i).equals(result) && datesFav.get(i).equals(oldDate)) {
                // The date list is cleared, then written again with the updated copy.
                AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", null);
                datesFav.set(i, newDate);
                AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", datesFav);
                break;
            }
        }
    }

    /**
     * START_DATE or END_DATE; static like CURRENT_BTN, and read by onTime to choose which field
     * and Date receive the result.
     */
    private static int CURRENT_DATE_BUTTON;

    /**
     * Opens on today's date; onDate then chains to the time picker.
     */
    private void showDatePicker() {
        Calendar currentCalendar = Calendar.getInstance();
        DatePickerDialog dPickerDialog = new DatePickerDialog(this, onDate,
                currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DATE));
        dPickerDialog.show();
    }

    /**
     * 24-hour picker opening at the current time; its result goes to onTime.
     */
    private void showTimePicker() {
        Calendar currentCalendar = Calendar.getInstance();
        TimePickerDialog tPickerDialog = new TimePickerDialog(this, onTime,
                currentCalendar.get(Calendar.HOUR_OF_DAY),
                currentCalendar.get(Calendar.MINUTE), true);
        tPickerDialog.show();
    }

    /**
     * Stores the picked date parts and opens the time picker at once. DatePicker months are
     * zero-based, 0 for January.
     */
    private DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            showTimePicker();
        }
    };

    private TimePickerDialog.OnTimeSetListener onTime = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            hours = selectedHour;
            minutes = selectedMinute;

            // All five parts must have left the -100 sentinel, so a time set without a date picked
            // in this round is ignored.
            if (year != -100 && month != -100 && day != -100 && hours != -100 && minutes != -100) {
                // Converts the zero-based picker month to the 1 to 12 range the MM pattern
                // expects. Day 5, picker month 2, hour 9 and minute 7 give the string 5.3.<year>
                // 9:7.
                month += 1;

                String dateTime = day + "." + month + "." + year + " " + hours + ":" + minutes;
                Log.d("DDATT", dateTime);
                try {
                    // Parsed in the default time zone; the event payload later formats this Date
                    // in GMT.
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    Date dateToPattern = format.parse(dateTime);
                    // The field shows day, abbreviated month name, year and time, while the Date
                    // itself is kept in startDatePattern or endDatePattern.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy HH:mm");

                    if (CURRENT_DATE_BUTTON == START_DATE) {
                        startDatePattern = dateToPattern;
                        inputText4.setText(sdf.format(dateToPattern));
                    } else {
                        endDatePattern = dateToPattern;
                        inputText5.setText(sdf.format(dateToPattern));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Lists launchable installed apps in a dialog and writes the chosen app's store URL into
     * inputText, which the URL branch of the generate switch then passes unchanged.
     */
    private void showAppList() {
        // A one-element array gives the background runnable a final reference to the progress
        // dialog.
        final ProgressDialog[] loadingBar = {showProgressDialog(mActivity)};

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<String> appNames = new ArrayList<>();
                    final ArrayList<Drawable> appIcons = new ArrayList<>();

                    PackageManager pm = getPackageManager();
                    List<InstalledAppInfo> installedAppInfoList = new ArrayList<>();
                    // Only packages with a launch intent are kept, so packages without a launcher
                    // entry are left out.
                    for (ApplicationInfo applicationInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                        if (pm.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                            InstalledAppInfo appInfo = new InstalledAppInfo();
                            appInfo.appName = applicationInfo.loadLabel(getPackageManager()).toString();
                            appInfo.packageName = applicationInfo.packageName;
                            appInfo.icon = applicationInfo.loadIcon(getPackageManager());
                            installedAppInfoList.add(appInfo);
                        }
                    }

                    // Sorted by label with String.compareTo, which is case-sensitive: labels
                    // starting with an uppercase letter come before lowercase ones.
                    Collections.sort(installedAppInfoList, (first, second) -> first.appName.compareTo(second.appName));

                    // Names and icons are copied in sorted order, so a dialog position indexes
                    // installedAppInfoList directly in the click handler.
                    for (InstalledAppInfo appInfo : installedAppInfoList) {
                        appNames.add(appInfo.appName);
                        appIcons.add(appInfo.icon);
                    }

                    ArrayAdapterWithIcon currentAdapter = new ArrayAdapterWithIcon(mActivity, appNames, appIcons);

                    loadingBar[0].dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);
                    builder.setAdapter(currentAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedUrl = "https://play.google.com/store/apps/details?id=" + installedAppInfoList.get(which).packageName;
                            inputText.setText(selectedUrl);
                        }
                    });
                    builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {
                        dialog.cancel();
                    });

                    // The dialog is built on the background thread but shown on the UI thread.
                    mActivity.runOnUiThread(() -> builder.create().show());

                } catch (Exception e) {
                    // Any failure while collecting apps is reported with a toast posted to the UI
                    // thread.
                    mActivity.runOnUiThread(() -> Toast.makeText(mContext, R.string.error_unknown, Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with a transparent background and a custom layout, setting the
     * content after show. Failures are ignored and the dialog is returned either way so the caller
     * can dismiss it.
     */
    private ProgressDialog showProgressDialog(Activity c) {
        ProgressDialog pd = new ProgressDialog(c);
        try {
            pd.show();
            pd.setCancelable(false);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.setContentView(R.layout.progress_dialog);
        } catch (Exception ignored) {
        }
        return pd;
    }

    /**
     * Replaces any marker with one at the found point and zooms to level 12. Before onMapReady
     * gMap is null, the call throws and the user gets the enter-manually toast.
     */
    private void getLocationOnMapByCoordinates(LatLng selectedLatLng) {
        try {
            gMap.clear();
            gMap.addMarker(new MarkerOptions().position(selectedLatLng).title("Found location"));
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 12));
            mapView.onResume();
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.error_nothing_try_enter_manually, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one location fix and fills the address, latitude and longitude fields from it;
     * after the toast it does nothing more when either location permission is missing.
     */
    private void getCurrentLocation() {
        Toast.makeText(mActivity, R.string.searching, Toast.LENGTH_LONG).show();
        if ((ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)) == (PackageManager.PERMISSION_GRANTED
        ) && (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION)) == (PackageManager.PERMISSION_GRANTED)
        ) {
            try {
                // On the fix the point is reverse-geocoded for the marker title and inputText;
                // that title can be null or empty when geocoding finds nothing or fails.
                LocationListener locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        gMap.clear();
                        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        String title = getAddressFromCoordinates(mContext, currentLatLng.latitude, currentLatLng.longitude);
                        gMap.addMarker(new MarkerOptions().position(currentLatLng).title(title));
                        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12));
                        mapView.onResume();
                        inputText.setText(title);
                        inputText2.setText(String.valueOf(currentLatLng.latitude));
                        inputText3.setText(String.valueOf(currentLatLng.longitude));
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Toast.makeText(mActivity, R.string.error_nothing_try_enter_manually, Toast.LENGTH_SHORT).show();
                    }
                };

                // Coarse, medium-power criteria let the LocationManager choose a provider;
                // requestSingleUpdate then delivers one fix, and its null looper means the calling
                // thread's looper, here the main thread.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
                criteria.setVerticalAccuracy(Criteria.ACCURACY_MEDIUM);

                ((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).requestSingleUpdate(criteria, locationListener, null);
            } catch (Exception e) {
                Toast.makeText(mActivity, R.string.error_nothing_try_enter_manually, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Forward-geocodes up to five matches and returns the first as a LatLng. A null list or an
     * IOException gives null; an empty list makes get(0) throw, and that exception reaches the
     * caller's catch.
     */
    private LatLng getLocationFromAddress(Context context, String address) {
        Geocoder coder = new Geocoder(context);
        List<Address> addresses;
        LatLng latLng = null;
        try {
            addresses = coder.getFromLocationName(address, 5);

            if (addresses == null) {
                return null;
            }
            Address location = addresses.get(0);
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return latLng;
    }

    /**
     * Reverse-geocodes and returns the first address line: null when the geocoder returns no list,
     * and an empty string on any exception, including an empty list.
     */
    private static String getAddressFromCoordinates(Context context, double latitude, double longitude) {
        Geocoder coder = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = coder.getFromLocation(latitude, longitude, 5);
            if (addresses == null) {
                return null;
            }
            return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Turns on the map's my-location layer but hides its built-in button, as myLocationBtn starts
     * this flow, then fetches the current location. With gMap still null it shows the permission
     * toast instead.
     */
    private void initMap() {
        if ((ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)) == (PackageManager.PERMISSION_GRANTED
        ) && (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION)) == (PackageManager.PERMISSION_GRANTED)
                && gMap != null
        ) {
            gMap.setMyLocationEnabled(true);
            gMap.getUiSettings().setMyLocationButtonEnabled(false);

            getCurrentLocation();
        } else {
            AppUtils.showToast(mContext, getString(R.string.permission_not_granted));
        }
    }

    /**
     * One request code serves both the location request and the contacts request.
     */
    static final int PERMISSIONS_REQUEST_LOCATION_WITH_MAP = 445;

    /**
     * mLocationPermissionsGranted starts true and any denied fine or coarse location permission
     * clears it; success becomes true when at least one of them was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mLocationPermissionsGranted = true;
        boolean success = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION_WITH_MAP: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            mLocationPermissionsGranted = false;
                            AppUtils.showToast(mContext, getString(R.string.permission_not_granted));
                        } else {
                            if (!success) {
                                success = true;
                            }
                        }
                    } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            mLocationPermissionsGranted = false;
                            AppUtils.showToast(mContext, getString(R.string.permission_not_granted));
                        } else {
                            if (!success) {
                                success = true;
                            }
                        }
                    }
                }
            }
        }

        // Reenters checkLocationPermission only when no location permission was denied and one was
        // granted. A READ_CONTACTS answer arrives with the same code but matches neither branch,
        // so success stays false and the contact picker is not opened from here.
        if (mLocationPermissionsGranted && success) {
            checkLocationPermission();
        }
    }

    /**
     * Enables generate when the fields the current type needs are non-empty: email needs all
     * three, SMS number and text, location only latitude and longitude, event all five, any other
     * type just the first field. In SMS mode clearing the message sets generate_action back to 0.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (CURRENT_BTN == EMAIL) {
            if (inputText.getText().toString().length() == 0
                    || inputText2.getText().toString().length() == 0
                    || inputText3.getText().toString().length() == 0) {
                setGenerateButtonState(false);
            } else {
                setGenerateButtonState(true);
            }
        } else if (CURRENT_BTN == SMS) {
            if (inputText.getText().toString().length() == 0
                    || inputText2.getText().toString().length() == 0) {
                setGenerateButtonState(false);
            } else {
                setGenerateButtonState(true);
            }
        } else if (CURRENT_BTN == LOCATION) {
            if (inputText2.getText().toString().length() == 0
                    || inputText3.getText().toString().length() == 0) {
                setGenerateButtonState(false);
            } else {
                setGenerateButtonState(true);
            }
        } else if (CURRENT_BTN == EVENT) {
            if (inputText.getText().toString().length() == 0
                    || inputText2.getText().toString().length() == 0
                    || inputText3.getText().toString().length() == 0
                    || inputText4.getText().toString().length() == 0
                    || inputText5.getText().toString().length() == 0) {
                setGenerateButtonState(false);
            } else {
                setGenerateButtonState(true);
            }
        } else {
            if (inputText.getText().toString().length() == 0) {
                setGenerateButtonState(false);
            } else {
                setGenerateButtonState(true);
            }
        }
    }

    /**
     * Only generate_action depends on the state; setThemeColor is reapplied with the same colors
     * either way.
     */
    private void setGenerateButtonState(boolean action) {
        if (action) {
            generate_action = 1;
        } else {
            generate_action = 0;
        }
        setThemeColor();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * In clipboard mode, each time the window gains focus the first clipboard item is copied into
     * inputText and encoded, so each return to the screen adds a history entry through
     * saveResults. An empty clipboard raises an exception that shows the clipboard-empty toast.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && CURRENT_BTN == CLIPBOARD) {
            try {
                ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = clipBoard.getPrimaryClip();
                ClipData.Item item = cd.getItemAt(0);
                inputText.setText(item.getText());
                generateCode(item.getText().toString(), "QR CODE");
            } catch (Exception e) {
                AppUtils.showToast(mContext, getResources().getString(R.string.clipboard_is_empty));
            }
        }
    }

    /**
     * The toolbar's up arrow closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the contact picker result and request 123, whose returned URI is opened for writing
     * before saveImage runs.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = mActivity.getContentResolver().query(contactData, null, null, null, null);
                    // Fields are filled only when the contact has HAS_PHONE_NUMBER "1". Only the
                    // first phone row's NUMBER value is used.
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER is read as a string and compared to "1". Contact mode
                        // fills the name and number fields; SMS and phone modes fill only the
                        // number.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = mActivity.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();
                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            if (CURRENT_BTN == CONTACT) {
                                inputText.setText(name);
                                inputText2.setText(cNumber);
                            } else if (CURRENT_BTN == SMS || CURRENT_BTN == PHONE) {
                                inputText.setText(cNumber);
                            }
                            phones.close();
                        }
                    }
                    c.close();

                }
                break;
            // The stream opened on the returned URI reaches saveImage through the field, and
            // saveImage clears it afterwards.
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        outputStreamForAndroidKitKatAndAbove = getContentResolver().openOutputStream(data.getData());
                        saveImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Passes the last encoded text, the bitmap and the optional stream to AppUtils.saveImage, then
     * clears the stream so a later direct save does not pass it again.
     */
    private void saveImage() {
        AppUtils.saveImage(mActivity, inputStr, output, outputStreamForAndroidKitKatAndAbove);
        outputStreamForAndroidKitKatAndAbove = null;
    }

    /**
     * Returns true when READ_CONTACTS is already granted; otherwise it starts a request, returns
     * false, and the answer reaches onRequestPermissionsResult under the location request code.
     */
    private boolean checkReadContactsPermission() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_LOCATION_WITH_MAP);

            return false;
        } else {
            return true;
        }
    }

    /**
     * With both location permissions granted it goes straight to the device check; otherwise it
     * requests both, and onRequestPermissionsResult calls back here after a grant.
     */
    private void checkLocationPermission() {
        if ((ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)) == (PackageManager.PERMISSION_GRANTED
        ) && (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION)) == (PackageManager.PERMISSION_GRANTED)
        ) {
            mLocationPermissionsGranted = true;
            checkLocationStatusOnDevice(false);
        } else {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    PERMISSIONS_REQUEST_LOCATION_WITH_MAP);
        }
    }

    /**
     * Only the network provider is checked. When it is off, startConnection false shows the
     * AppUtils dialog and true shows a toast; the one call in this class passes false. When it is
     * on, initMap continues the chain.
     */
    public void checkLocationStatusOnDevice(boolean startConnection) {
        try {
            final LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

            if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (!startConnection) {
                    AppUtils.buildAlertMessageNoGps(mActivity);
                } else {
                    Toast.makeText(mContext, R.string.inform_gps, Toast.LENGTH_SHORT).show();
                }
            } else {
                initMap();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Stores the map so the location helpers can draw on it, and installs the tap handler.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        mapView.onResume();

        // A tap on the map picks that point as the location
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap replaces the marker, reverse-geocodes the point for its title and the
                // address field, and writes the coordinates into fields 2 and 3, which enables
                // generate in geo mode; the camera is not moved.
                gMap.clear();
                String title = getAddressFromCoordinates(mContext, latLng.latitude, latLng.longitude);
                gMap.addMarker(new MarkerOptions().position(latLng).title(title));
                mapView.onResume();
                inputText.setText(title);
                inputText2.setText(String.valueOf(latLng.latitude));
                inputText3.setText(String.valueOf(latLng.longitude));
            }
        });
    }
}

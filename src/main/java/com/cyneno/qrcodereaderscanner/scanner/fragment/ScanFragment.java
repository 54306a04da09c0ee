/*
 * Runs the barcode-scanning screen, reading codes either from a live camera preview or from a
 * picture chosen in the gallery. onCreate reads the stored settings and builds one scanner view,
 * which each onResume attaches to the content frame before starting the chosen camera. Live
 * results arrive in handleResult, and gallery pictures are decoded in onActivityResult; both feed
 * savingResults. savingResults gives the feedback the user turned on, appends one entry to six
 * parallel preference lists, and opens the result screen once the interstitial ad reports it was
 * closed. setMenuVisibility re-reads settings when the page is shown and stops result handling
 * when it is hidden.
 */
package com.cyneno.qrcodereaderscanner.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.ActivityUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.ConvertImage;
import com.cyneno.qrcodereaderscanner.scanner.utility.CustomScannerView;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;
import com.cyneno.qrcodereaderscanner.scanner.zxing.ZXingScannerView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the scanner view's result handler, so handleResult is called for every code the camera
 * preview decodes while the handler is attached.
 */
public class ScanFragment extends Fragment implements ZXingScannerView.ResultHandler {
    private ViewGroup contentFrame;
    /**
     * Created once in onCreate and kept for the fragment's lifetime, so the same view is moved
     * into each newly inflated content frame by activateScanner.
     */
    private CustomScannerView zXingScannerView;

    private ImageView flash, gallery, camera;
    private String resultStr;
    private String type_of_code;
    private int rearCamId;
    /**
     * Filled by loadCams from the camera list; both stay 0 until it runs, and 0 is also the first
     * camera index.
     */
    private int frontCamId;
    /**
     * The camera opened by activateScanner and swapped by toggleCamera; it is stored under
     * "cam_id" so the choice is remembered.
     */
    private int camId;
    private boolean isFlash = false;
    private boolean isAutoFocus = true;
    private boolean isTouchFocus = false;
    /**
     * When true, results keep arriving after a hit, and handleResult pauses handling briefly
     * instead of leaving the screen idle.
     */
    private boolean isContinueScan = false;
    private MediaPlayer beepSound;
    private Context mContext;
    private Activity mActivity;
    private AppCompatSeekBar seekBar;
    private CardView continueScanButton;
    private static final int PICK_IMAGE = 1;
    /**
     * Indexes into ZXingScannerView.ALL_FORMATS; setupFormats treats null or empty as every
     * format.
     */
    private ArrayList<Integer> mSelectedIndices;

    private int adsCount = 0;

    public ScanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the scanner view is built, because it sets mActivity, which the
        // constructor and setResizableScanFrame receive.
        initVar();
        zXingScannerView = new CustomScannerView(mActivity);
        zXingScannerView.setResizableScanFrame(true, R.drawable.ic_double_arrow, mActivity);
        zXingScannerView.setLaserEnabled(false);
        // Passes the setting read in initVar; setMenuVisibility later re-reads it and pushes it
        // again whenever the page becomes visible.
        zXingScannerView.setContinueScan(isContinueScan);
        setupFormats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        // Listeners are attached after initView because every listener target is looked up there.
        initView(rootView);
        initListener();
        return rootView;
    }

    private void initVar() {
        mActivity = getActivity();
        // The application context outlives the activity and is used for preferences, toasts and
        // the clipboard.
        mContext = mActivity.getApplicationContext();
        isFlash = AppPreference.getInstance(getActivity()).getBoolean("flash", false);
        isAutoFocus = AppPreference.getInstance(getActivity()).getBoolean("autofocus", true);
        isTouchFocus = AppPreference.getInstance(getActivity()).getBoolean("touch_focus", true);
        isContinueScan = AppPreference.getInstance(getActivity()).getBoolean("continue_scan", false);
        // A missing key is expected to come back as -1, which the check below replaces with the
        // rear camera.
        camId = AppPreference.getInstance(getActivity()).getInteger("cam_id");
        // No value specified
        if (camId == -1) {
            camId = rearCamId;
        }

        // Loading Cameras
        loadCams();

        AdManager.getInstance(mActivity).loadFullScreenAd(mActivity);
    }

    private void initView(View mView) {
        contentFrame = mView.findViewById(R.id.content_frame);
        bottomMenuBtn = mView.findViewById(R.id.bottomMenuBtn);
        bottomBtns = mView.findViewById(R.id.bottomBtns);
        flash = mView.findViewById(R.id.flash);
        gallery = mView.findViewById(R.id.gallery);
        camera = mView.findViewById(R.id.camera);
        seekBar = mView.findViewById(R.id.seekBar);
        continueScanButton = mView.findViewById(R.id.continueScanButton);
        // The continue-scan card starts hidden in the layout, so it is only shown here;
        // setMenuVisibility shows or hides it later.
        if (isContinueScan) {
            continueScanButton.setVisibility(View.VISIBLE);
        }

        AdManager.getInstance(mActivity).showBannerAd((FrameLayout) mView.findViewById(R.id.adViewMainGeneral), mActivity);

        // Both steps use views found just above, so they must come after the lookups.
        initConfigs();
        setThemeColor();
    }

    private void initListener() {
        // bottom menu
        bottomMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menuState 1 means the bottom buttons are showing; the click flips the state,
                // swaps the icon and animates the row out or in.
                if (menuState == 1) {
                    menuState = 0;
                    bottomMenuBtn.setImageResource(R.drawable.ic_menu_btn);
                    // The row is set to GONE only when the fade-out ends, so the animation can be
                    // seen before the buttons stop taking space.
                    YoYo.with(Techniques.FadeOutLeft).duration(300).onEnd(animator -> {
                        bottomBtns.setVisibility(View.GONE);
                    }).playOn(bottomBtns);
                } else {
                    menuState = 1;
                    bottomMenuBtn.setImageResource(R.drawable.ic_close_btn);
                    // The row is made VISIBLE at the start of the bounce, otherwise the animation
                    // would play on a hidden view.
                    YoYo.with(Techniques.BounceInLeft).duration(600).onStart(animator -> {
                        bottomBtns.setVisibility(View.VISIBLE);
                    }).playOn(bottomBtns);
                }
            }
        });
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryImage();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCamera();
            }
        });

        // Without this handler, frames the view decodes would have nowhere to be delivered.
        zXingScannerView.setResultHandler(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress value is passed straight through as the zoom level;
                // activateScanner resets it to 0 each time the camera starts.
                zXingScannerView.setCameraZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Gate for live results: false while the page is hidden, and for 400 ms after a hit in
     * continue-scan mode, so one code is not saved many times in a row.
     */
    private boolean isScannerActive = true;

    @Override
    public void handleResult(Result result) {
        if (isScannerActive) {
            // The format name, such as "QR_CODE" or "EAN_13", is used for the prefix choice below
            // and is stored with the scan.
            type_of_code = result.getBarcodeFormat().toString();

            // The four two-dimensional formats keep their text unchanged; any other format is
            // marked with a prefix, so an EAN_13 reading of 4006381333931 is stored as
            // "barcode:4006381333931".
            if (type_of_code.contains("AZTEC") || type_of_code.contains("PDF_417") || type_of_code.contains("DATA_MATRIX") || type_of_code.contains("QR_CODE") ) {
                resultStr = result.getText();
            } else {
                resultStr = "barcode:" + result.getText();
            }
            // Outlines the code on the preview before saving, so the user sees where it was found.
            drawRectangle(result,result.getBarcodeFormat());

            String imageData = "";
            // With "take_photo" on, a still of the scanner view is encoded to a string by
            // ConvertImage; otherwise the literal "empty" is stored in the image list.
            if (AppPreference.getInstance(mContext).getBoolean("take_photo", true)) {
                ConvertImage convertImage = new ConvertImage(zXingScannerView, mActivity);
                imageData = convertImage.getStringImage();
            }else {
                imageData = "empty";
            }

            savingResults(resultStr, type_of_code, imageData);

            // In continue-scan mode, handling is switched off, and 400 ms later it is turned back
            // on and the outline removed on the UI thread, so the camera can move to the next
            // code.
            if (isContinueScan) {
                isScannerActive = false;
                new Handler().postDelayed(() -> mActivity.runOnUiThread(() -> {
                    isScannerActive = true;
                    clearRectangle();
                }), 400);
            }
        }
    }

    private void drawRectangle(Result result, BarcodeFormat mFormat) {
        try {
            // The box is in the coordinates of the result points, which the custom view receives
            // along with the format.
            Rect rect = getBoundingBox(result);
            // Errors are only logged, so a drawing failure never stops the result from being
            // saved.
            zXingScannerView.setDrawRectangle(true,rect,mFormat);
            zXingScannerView.invalidateScanScreen();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void clearRectangle() {
        try {
            zXingScannerView.setDrawRectangle(false,null,null);
            zXingScannerView.invalidateScanScreen();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the smallest rectangle that contains every result point; for points (10,20), (50,5)
     * and (30,40) it returns left 10, top 5, right 50, bottom 40.
     */
    private Rect getBoundingBox(Result result) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (int i = 0; i < result.getResultPoints().length; i++){
            ResultPoint point = result.getResultPoints()[i];
            // Coordinates are truncated to int before comparing, so 12.9 counts as 12.
            minX = Math.min(minX, (int) point.getX());
            maxX = Math.max(maxX, (int) point.getX());
            minY = Math.min(minY, (int) point.getY());
            maxY = Math.max(maxY, (int) point.getY());
        }

        return new Rect(minX, minY, maxX, maxY);
    }

    /**
     * Called from onResume to put the scanner view back on screen and start the stored camera.
     */
    private void activateScanner() {
        try {
            if (zXingScannerView != null) {
                // A view may have only one parent, and the scanner view outlives each inflated
                // layout, so it is detached from the old frame before being added to the new one.
                if (zXingScannerView.getParent() != null) {
                    ((ViewGroup) zXingScannerView.getParent()).removeView(zXingScannerView);
                }
                contentFrame.addView(zXingScannerView);
                if (zXingScannerView.isActivated()) {
                    zXingScannerView.stopCamera();
                }

                try {
                    // Starts the camera from camId, then re-registers this fragment so decoded
                    // frames keep coming to handleResult.
                    zXingScannerView.startCamera(camId);
                    zXingScannerView.resumeCameraPreview(this);
                    zXingScannerView.setAutoFocus(isAutoFocus);
                    zXingScannerView.setTouchFocus(isTouchFocus);

                    // Each camera start resets the torch state to off in the icon, the preference
                    // and the field, and sets zoom back to 0.
                    flash.setImageResource(R.drawable.ic_flash_on);
                    AppPreference.getInstance(mContext).setBoolean("flash", false);
                    isFlash = false;
                    seekBar.setProgress(0);
                } catch (Exception e) {
                    // A camera start failure is reported with a toast rather than thrown, so
                    // resuming the fragment does not crash.
                    Toast.makeText(mContext, getResources().getString(R.string.error_restart_app), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        // With no selection, every index of ALL_FORMATS is chosen; nothing in this class fills
        // mSelectedIndices before onCreate calls this, so every format is turned on.
        if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }
        // Maps each chosen index to its format in order; an index outside ALL_FORMATS would throw
        // here.
        for(int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if(zXingScannerView != null) {
            zXingScannerView.setFormats(formats);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the view and restarts the camera each time the fragment comes back, pairing
        // with stopCamera in onPause.
        activateScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (zXingScannerView != null) {
                // Releasing the camera on pause lets other apps use it while this screen is in the
                // background.
                zXingScannerView.stopCamera();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (zXingScannerView != null) {
            if (menuVisible) {
                // Settings may have changed on another page, so autofocus, touch focus and
                // continue scan are read again each time the page is shown.
                isAutoFocus = AppPreference.getInstance(mContext).getBoolean("autofocus", true);
                zXingScannerView.setAutoFocus(isAutoFocus);

                isTouchFocus = AppPreference.getInstance(mContext).getBoolean("touch_focus", true);
                zXingScannerView.setTouchFocus(isTouchFocus);

                // Restores the torch from isFlash; the icon shows the action a tap would take, so
                // ic_flash_off appears while the light is on.
                zXingScannerView.setFlash(isFlash);
                if (isFlash) {
                    flash.setImageResource(R.drawable.ic_flash_off);
                } else {
                    flash.setImageResource(R.drawable.ic_flash_on);
                }

                isContinueScan = AppPreference.getInstance(getActivity()).getBoolean("continue_scan", false);
                zXingScannerView.setContinueScan(isContinueScan);
                if (isContinueScan) {
                    continueScanButton.setVisibility(View.VISIBLE);
                } else {
                    continueScanButton.setVisibility(View.GONE);
                }
                // Re-enables live results and resets the ad counter for this visit.
                isScannerActive = true;
                adsCount = 0;

                setThemeColor();
            } else {
                // Turns the torch off when the page is hidden and blocks results, but leaves
                // isFlash and the stored "flash" value unchanged.
                zXingScannerView.setFlash(false);
                flash.setImageResource(R.drawable.ic_flash_on);
                isScannerActive = false;
            }
        }
    }

    /**
     * Flips the torch, updates the icon to show the opposite action, stores the new state and
     * applies it to the camera.
     */
    private void toggleFlash() {
        if (isFlash) {
            isFlash = false;
            flash.setImageResource(R.drawable.ic_flash_on);
        } else {
            isFlash = true;
            flash.setImageResource(R.drawable.ic_flash_off);
        }
        AppPreference.getInstance(getActivity()).setBoolean("flash", isFlash);
        zXingScannerView.setFlash(isFlash);
    }

    private void galleryImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result comes back to onActivityResult with request code PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // Two streams are opened on the same picture because each one can only be read once:
            // the first measures it, the second decodes it at reduced size.
            Uri uri = data.getData();
            InputStream inputStream = null;
            InputStream is2 = null;
            try {
                inputStream = mActivity.getContentResolver().openInputStream(uri);
                is2 = mActivity.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }

            try {
                // A file that is no picture gives a null bitmap, which the handlers below report.
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size is the width divided by 1000, so a 3000-pixel-wide picture uses
                // 3, which the decoder treats as a power of two and reduces to 2, giving a
                // 1500-pixel-wide bitmap; widths under 2000 give 0 or 1 and decode at full size.
                options.inSampleSize = (bmp.getWidth() / 1000);
                Bitmap bMap = BitmapFactory.decodeStream(is2, null, options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes the reduced bitmap as lossless PNG, so each rotation attempt below
                // starts from the same bytes.
                bMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                Result result = null;
                Reader reader = new MultiFormatReader();

                Map<DecodeHintType, Object> hintsMap = new EnumMap<>(DecodeHintType.class);
                // TRY_HARDER makes the reader spend more time looking for a code in the still
                // picture.
                hintsMap.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                BinaryBitmap binaryBitmap;

                // Try the image rotated in 45 degree steps until a code is found
                for (int i = 0; i < 8; i++) {
                    // Tries 0, 45, 90 and so on up to 315 degrees, stopping at the first angle
                    // that decodes; the "not found" toast is shown only after the eighth attempt.
                    binaryBitmap = binaryBitmapFromJpegData(byteArray, i * 45);
                    try {
                        // ChecksumException and FormatException are not caught inside the loop, so
                        // either one ends all attempts and is reported by the matching handler
                        // below.
                        result = reader.decode(binaryBitmap, hintsMap);
                        break;
                    } catch (NotFoundException e) {
                        if (i == 7)
                            Toast.makeText(mActivity, getResources().getString(R.string.error_nothing_find), Toast.LENGTH_SHORT).show();
                    }
                }
                type_of_code = result.getBarcodeFormat().toString();
                // Applies the same prefix rule as handleResult, so gallery and camera results are
                // stored the same way.
                if (type_of_code.contains("AZTEC") || type_of_code.contains("PDF_417") || type_of_code.contains("DATA_MATRIX") || type_of_code.contains("QR_CODE") ) {
                    resultStr = result.getText();
                } else {
                    resultStr = "barcode:" + result.getText();
                }
                // No photo is kept for gallery scans, so the image entry is always "empty".
                savingResults(resultStr, type_of_code, "empty");
            } catch (ChecksumException cse) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_unexpected), Toast.LENGTH_SHORT).show();
                cse.printStackTrace();
            } catch (FormatException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_format), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_nothing_find), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                // Both streams were opened above, so both are closed here whether decoding worked
                // or not.
                try {
                    inputStream.close();
                    is2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the byte array (the PNG made in onActivityResult), rotates it unless the angle is 0,
     * and turns its ARGB pixels into the binarized form that the ZXing reader takes.
     */
    private BinaryBitmap binaryBitmapFromJpegData(byte[] jpegData, int angle) {
        Bitmap bm = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        if (angle != 0) {
            bm = rotateBitmap(bm, angle);
        }
        // Width times height entries, one packed colour per pixel, read row by row with the bitmap
        // width as the stride.
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];

        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels);

        return new BinaryBitmap(new HybridBinarizer(source));
    }

    // Rotate Bitmap
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Gives feedback, records the scan and then opens the result screen; the six preference lists
     * are parallel, so entry i of each one describes the same scan and every add or remove must
     * touch all six.
     */
    void savingResults(String resultStr, String type_of_code, String imageData) {
        boolean isCopy = AppPreference.getInstance(mContext).getBoolean("copy", false);
        boolean isSound = AppPreference.getInstance(mContext).getBoolean("sound", false);
        boolean isVibrate = AppPreference.getInstance(mActivity).getBoolean("vibrate", true);
        // "save_duplicates" defaults to true, which keeps every scan, even when the same text was
        // stored before.
        boolean isDuplicate = AppPreference.getInstance(mContext).getBoolean("save_duplicates", true);

        vibrate(isVibrate);
        sound(isSound);
        copyToClipboard(isCopy);

        ArrayList<String> result_list = AppPreference.getInstance(mActivity).getStringArray("result_list_of_scanned");
        ArrayList<String> types_of_list = AppPreference.getInstance(mActivity).getStringArray("type_of_code_scanned");
        ArrayList<String> date_list = AppPreference.getInstance(mActivity).getStringArray("date_list_of_scanned");
        ArrayList<String> color_list = AppPreference.getInstance(mActivity).getStringArray("color_list_of_scanned");
        ArrayList<String> favorite_list = AppPreference.getInstance(mContext).getStringArray("is_favorite_of_scanned");
        ArrayList<String> image_list = AppPreference.getInstance(mContext).getStringArray("image_data_of_scanned");

        String currentDate;
        // Only the US locale gets month-first dates ("MM.dd.yyyy HH:mm"); every other locale uses
        // day-first ("dd.MM.yyyy HH:mm").
        if (Locale.getDefault().equals(Locale.US))
            currentDate = new SimpleDateFormat("MM.dd.yyyy HH:mm").format(Calendar.getInstance().getTime());
        else
            currentDate = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(Calendar.getInstance().getTime());

        // Every new entry starts with black, stored as the decimal string of its colour int.
        String currentColor = Integer.toString(Color.BLACK);

        // Avoid scan same result repeatedly
        String isFav = "false";
        // if this option is disable, app will overwrite duplicates items.
        if (!isDuplicate) {
            // -1000 can never be a list index, so it marks that no match was found.
            int duplicateIndex = -1000;
            try {
                // Find any same items
                for (int i = 0; i < result_list.size(); i++) {
                    if (result_list.get(i).equals(resultStr)) {
                        duplicateIndex = i;
                    }
                }
                // If there are similar items, we will remove them.
                if (duplicateIndex != -1000) {
                    // The old favourite flag is carried over to the new entry, so replacing a
                    // duplicate does not drop it from favourites.
                    isFav = favorite_list.get(duplicateIndex);
                    // If user has favorite this item, its date in the favorites is updated.
                    if (Boolean.parseBoolean(isFav)) {
                        updateFavoriteDate(result_list.get(duplicateIndex), date_list.get(duplicateIndex), currentDate);
                    }
                    // Removing similar items
                    result_list.remove(duplicateIndex);
                    date_list.remove(duplicateIndex);
                    color_list.remove(duplicateIndex);
                    types_of_list.remove(duplicateIndex);
                    favorite_list.remove(duplicateIndex);
                    image_list.remove(duplicateIndex);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Appends the field resultStr; both callers set that field to the value they pass as the
        // parameter just before calling.
        result_list.add(this.resultStr);
        AppPreference.getInstance(mActivity).setStringArray("result_list_of_scanned", result_list);
        // The type is stored with underscores turned into spaces, so "QR_CODE" is saved as "QR
        // CODE".
        types_of_list.add(type_of_code.replace("_", " "));
        AppPreference.getInstance(mActivity).setStringArray("type_of_code_scanned", types_of_list);
        date_list.add(currentDate);
        AppPreference.getInstance(mActivity).setStringArray("date_list_of_scanned", date_list);
        color_list.add(currentColor);
        AppPreference.getInstance(mActivity).setStringArray("color_list_of_scanned", color_list);
        favorite_list.add(isFav);
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_scanned", favorite_list);
        image_list.add(imageData);
        AppPreference.getInstance(mContext).setStringArray("image_data_of_scanned", image_list);

        // Called after all six lists are saved, so the result screen's history already contains
        // this scan.
        navigateToResultActivity(resultStr, imageData, type_of_code, currentColor);
    }

    private void navigateToResultActivity(String resultStr, String imageFile, String typeOfCode, String currentColor) {
        // The setting is read now, but used only when the ad closes.
        boolean isAutoOpenURL = AppPreference.getInstance(mContext).getBoolean("open_url", true);
        AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
            @Override
            public void onInterstitialAdClosed() {
                // The result screen and the optional browser launch wait for the ad-closed
                // callback, so nothing opens until AdManager calls it.
                ActivityUtils.getInstance().invokeResultActivity(mActivity, resultStr, imageFile, typeOfCode.replace("_", " "), currentColor, Constants.SCAN_FRAGMENT, 0);
                // Open URL in Browser automatic
                autoOpenUrl(isAutoOpenURL, resultStr);
            }
        });
    }

    /**
     * Finds the favourite whose text and old date both match the replaced history entry and
     * changes its date to now, so the favourite stays linked to the new entry.
     */
    private void updateFavoriteDate(String favorite_result, String favorite_date, String currentDate) {
        ArrayList<String> result_list_of_favorites = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("result_list_of_favorites"));
        ArrayList<String> date_list_of_favorites = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("date_list_of_favorites"));
        for (int i = 0; i < result_list_of_favorites.size(); i++) {
            if (result_list_of_favorites.get(i).equals(favorite_result) && date_list_of_favorites.get(i).equals(favorite_date)) {
                // The stored date list is cleared, then written again in full with the one date
                // changed.
                AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", null);
                date_list_of_favorites.set(i, currentDate);
                AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", date_list_of_favorites);
                break;
            }
        }
    }

    /**
     * The service is looked up even when vibration is off; it is only used for the 100 ms buzz
     * when the setting is on.
     */
    private void vibrate(boolean isVibrate) {
        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (isVibrate)
            v.vibrate(100);
    }

    private void sound(boolean isSound) {
        if (isSound) {
            // A new MediaPlayer is created for each beep and released once the beep has played.
            beepSound = MediaPlayer.create(mActivity, R.raw.beep);
            beepSound.setOnCompletionListener(MediaPlayer::release);
            beepSound.start();
        }
    }

    private void copyToClipboard(boolean isCopy) {
        if (isCopy) {
            // Copies the value that AppUtils.getResourceType extracts from the field resultStr,
            // not the raw scan text.
            String result = AppUtils.getResourceType(resultStr).getValue().toString();
            AppUtils.copyToClipboard(mContext, result);
        }
    }

    /**
     * Opens the text in a browser only when AppUtils classes it as TYPE_WEB and the "open_url"
     * setting is on; any failure shows a toast instead of throwing.
     */
    private void autoOpenUrl(boolean isAutoOpenURL, String resultStr) {
        try {
            if (AppUtils.getResourceType(resultStr).getType() == Constants.TYPE_WEB && isAutoOpenURL) {
                AppUtils.openURL(mActivity, resultStr);
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, getResources().getString(R.string.error_unexpected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any id other than the rear one switches to the rear camera, so the toggle always settles on
     * one of the two ids found by loadCams.
     */
    private void toggleCamera() {
        if (camId == rearCamId)
            camId = frontCamId;
        else
            camId = rearCamId;

        // The torch state is reset to off for the newly started camera, and the new id is stored
        // so the next resume opens the same camera.
        flash.setImageResource(R.drawable.ic_flash_on);
        AppPreference.getInstance(mContext).setBoolean("flash", false);
        isFlash = false;
        AppPreference.getInstance(mContext).setInteger("cam_id", camId);

        // The current camera is stopped before the other is started, then this fragment is
        // re-registered as the result handler.
        zXingScannerView.stopCamera();
        zXingScannerView.startCamera(camId);
        zXingScannerView.resumeCameraPreview(this);
    }

    private void initConfigs() {
        // The icon shows the action a tap would take: ic_flash_off while the stored torch setting
        // is on.
        if (isFlash)
            flash.setImageResource(R.drawable.ic_flash_off);
        else
            flash.setImageResource(R.drawable.ic_flash_on);
    }

    /**
     * Walks every camera the device reports; when several face the same way, the highest index
     * wins.
     */
    private void loadCams() {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCamId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                rearCamId = i;
            }
        }
        // Overwrites the stored "cam_id" with the rear camera each time this runs, which is every
        // onCreate.
        AppPreference.getInstance(mActivity).setInteger("cam_id", rearCamId);
    }

    private void setThemeColor() {
        // Uses the stored "theme_color" or the accent colour as default, and applies it to the
        // scan-frame border and the zoom bar's progress track.
        int theme_color = AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent));
        zXingScannerView.setBorderColor(theme_color);
        seekBar.getProgressDrawable().setColorFilter(theme_color, PorterDuff.Mode.SRC_ATOP);
    }

    FloatingActionButton bottomMenuBtn;
    LinearLayout bottomBtns;
    /**
     * 0 while the bottom button row is hidden, 1 while it is shown; it starts at 0, matching the
     * closed-menu icon.
     */
    int menuState = 0;
}

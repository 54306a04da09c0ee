/*
 * Shows a scanned or generated code as an image and lets the user recolor, save or share it. The
 * image comes either from a stored file path or, failing that, is regenerated from the code's
 * text. onCreate runs initVars (theme, views, color picker, ad preload), then initFunctionality
 * (reads intent extras, sets the color, builds the image), then initListeners. initListeners
 * relies on imageDataResult having been read by initFunctionality, so that order matters. The
 * shown bitmap is kept in output, which save and share both use, and a chosen color is written
 * back into a stored per-list color array.
 */
package com.cyneno.qrcodereaderscanner.scanner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.CodeGenerator;
import com.cyneno.qrcodereaderscanner.scanner.utility.ResultOfTypeAndValue;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ViewResultCodeActivity extends AppCompatActivity {
    private Context mContext;
    private Activity mActivity;

    /**
     * "empty" marks "no value"; generateCode and initListeners compare against it, and a missing
     * extra can replace it with null.
     */
    String typeOfCodeResult = "empty";
    String imageDataResult = "empty";
    /**
     * Which screen opened this view, compared with the Constants fragment ids to decide which
     * stored color list gets updated; 0 when the extra is absent.
     */
    int resultForFragment = 0;
    /**
     * Index of this entry in that color list, counted from the newest end because the list is
     * reversed around the write.
     */
    int positionForHistoryFragment = 0;

    private Toolbar toolbar;

    String lastResult;
    private FloatingActionButton codeColorBtn;
    private FloatingActionButton codeSaveBtn;
    private FloatingActionButton codeShareBtn;

    /**
     * Set only in onActivityResult and reset after every save, so a save from the button passes
     * null unless a document was just chosen.
     */
    OutputStream outputStreamForAndroidKitKatAndAbove = null;

    ResultOfTypeAndValue resultValues;

    ColorPicker colorPicker;
    ImageView resultQrCodeImage;
    /**
     * Last bitmap placed in the image view; null until a file loads or the generator reports its
     * result.
     */
    private Bitmap output;

    /**
     * Defaults to black and is replaced by the "currentColor_" extra only when that extra parses
     * as an int.
     */
    int colorResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVars();
        initFunctionality();
        initListeners();
    }

    private void initVars() {
        AppPreference mPref = AppPreference.getInstance(getApplicationContext());
        final boolean dark = mPref.getBoolean("dark", false);
        // The theme must be applied before setContentView below, or the inflated views would not
        // pick it up.
        if (dark) {
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_view_result_code);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActivity = this;
        mContext = this.getApplicationContext();

        codeColorBtn = findViewById(R.id.color_of_result_qrcode_btn);
        codeSaveBtn = findViewById(R.id.save_of_result_qrcode_btn);
        codeShareBtn = findViewById(R.id.share_of_result_qrcode_btn);

        resultQrCodeImage = findViewById(R.id.result_qr_code_img);
        // Created once so the color button and the color callback share the same dialog.
        colorPicker = new ColorPicker(mActivity,0,0,0);
        AdManager.getInstance(mActivity).loadFullScreenAd(mActivity);
        setThemeColor();
    }

    private void setThemeColor() {
        AppPreference preferences = AppPreference.getInstance(this);
        // Falls back to colorAccent when no "theme_color" preference has been saved.
        int color = preferences.getInteger("theme_color", getResources().getColor(R.color.colorAccent));

        getWindow().setStatusBarColor(color);
        toolbar.setBackgroundColor(color);
        codeColorBtn.setBackgroundTintList(ColorStateList.valueOf(color));
        codeSaveBtn.setBackgroundTintList(ColorStateList.valueOf(color));
        codeShareBtn.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    private void initFunctionality() {
        getSupportActionBar().setTitle(getString(R.string.code_view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lastResult = extras.getString("resultStr_");
            imageDataResult = extras.getString("imageFile_");
            typeOfCodeResult = extras.getString("codeType_");
            // Reset to black whenever extras exist; a non-numeric "currentColor_" leaves it black
            // because the parse exception is swallowed.
            colorResult = Color.BLACK;
            resultForFragment = extras.getInt("key_");
            positionForHistoryFragment = extras.getInt("position_");
            String currentColor = extras.getString("currentColor_");
            if (currentColor != null) {
                try {
                    colorResult = Integer.parseInt(currentColor);
                } catch (Exception e) {
                }
            }
        }
        Log.d("RESSf2", lastResult);

        AdManager.getInstance(mActivity).showBannerAd((FrameLayout) findViewById(R.id.adViewCodeViewResult), mActivity);

        // Type is worked out from the text before the "barcode:" prefix is stripped, and
        // generateCode later uses it to pick barcode or QR generation.
        resultValues = AppUtils.getResourceType(lastResult);
        // The color goes to CodeGenerator through a static setter before any generator instance is
        // created.
        CodeGenerator.setBLACK(colorResult);
        // Only the payload after the prefix is encoded, e.g. "barcode:12345" becomes "12345".
        if (lastResult.contains("barcode:")){
            lastResult = lastResult.replace("barcode:", "");
        }


        generateCode(lastResult, imageDataResult);
    }

    private void initListeners() {
        codeColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    colorPicker.show();
                } catch (Exception e) {
                    AppUtils.showToast(mContext, "An unexpected error has occurred");
                }
            }
        });

        // Hidden for images loaded from a file, since recoloring works only by regenerating from
        // the value.
        if (imageDataResult != null && !imageDataResult.equals("empty"))
            codeColorBtn.hide();

        colorPicker.setCallback(new ColorPickerCallback() {
            @Override
            public void onColorChosen(int color) {
                CodeGenerator.setBLACK(colorPicker.getColor());
                if (lastResult.contains("barcode:")){
                    lastResult.replace("barcode:", "");
                }
                // Passing "empty" forces regeneration from the value rather than reloading a
                // stored file, so the new color shows.
                generateCode(lastResult, "empty");

                if (resultForFragment == Constants.HISTORY_SCAN_FRAGMENT) {
                    AppPreference mPref = AppPreference.getInstance(mContext);
                    ArrayList<String> arrayList = mPref.getStringArray("color_list_of_scanned");
                    // Reversing before and after set makes the position count from the end. For a
                    // list of 5 and position 0, stored index 4 is replaced, and the order of the
                    // rest is unchanged.
                    Collections.reverse(arrayList);
                    arrayList.set(positionForHistoryFragment, Integer.toString(colorPicker.getColor()));
                    Collections.reverse(arrayList);
                    AppPreference.getInstance(mContext).setStringArray("color_list_of_scanned",
                            arrayList);
                } else if (resultForFragment == Constants.HISTORY_GENERATE_FRAGMENT) {
                    AppPreference mPref = AppPreference.getInstance(mContext);
                    ArrayList<String> arrayList = mPref.getStringArray("color_list_of_created");
                    Collections.reverse(arrayList);
                    arrayList.set(positionForHistoryFragment, Integer.toString(colorPicker.getColor()));
                    Collections.reverse(arrayList);
                    AppPreference.getInstance(mContext).setStringArray("color_list_of_created",
                            arrayList);
                } else if (resultForFragment == Constants.HISTORY_FAVORITES_FRAGMENT) {
                    AppPreference mPref = AppPreference.getInstance(mContext);
                    ArrayList<String> arrayList = mPref.getStringArray("color_list_of_favorites");
                    Collections.reverse(arrayList);
                    arrayList.set(positionForHistoryFragment, Integer.toString(colorPicker.getColor()));
                    Collections.reverse(arrayList);
                    AppPreference.getInstance(mContext).setStringArray("color_list_of_favorites",
                            arrayList);
                } else if (resultForFragment == Constants.SCAN_FRAGMENT) {
                    AppPreference mPref = AppPreference.getInstance(mContext);
                    ArrayList<String> arrayList = mPref.getStringArray("color_list_of_scanned");
                    Collections.reverse(arrayList);
                    arrayList.set(positionForHistoryFragment, Integer.toString(colorPicker.getColor()));
                    Collections.reverse(arrayList);
                    AppPreference.getInstance(mContext).setStringArray("color_list_of_scanned",
                            arrayList);
                }

                // The dialog is closed only after the image and the stored color have been
                // updated.
                colorPicker.dismiss();
            }
        });

        codeSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveImage();
            }
        });

        codeShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareImage(mActivity, output);
            }
        });
    }

    /**
     * Uses a file image when a path is given and it decodes; otherwise it builds the image from
     * the value. The fallback recurses once with "empty", so it cannot loop.
     */
    private void generateCode(String passed_link, String image_path) {
        if (image_path != null && !image_path.equals("empty")) {
            Bitmap bitmapFromFile = getImageFile(image_path);
            // A null decode (missing or unreadable file) falls through to value-based generation.
            if (bitmapFromFile != null) {
                resultQrCodeImage.setImageBitmap(bitmapFromFile);
                output = bitmapFromFile;
            } else
                generateCode(passed_link, "empty");
        } else {
            // generate by value
            CodeGenerator codeGenerator = new CodeGenerator();

            // Barcode type uses the bar generator; every other type becomes a QR code that also
            // takes typeOfCodeResult.
            if (resultValues.getType() == Constants.TYPE_BARCODE) {
                codeGenerator.generateBarFor(passed_link);
            } else {
                codeGenerator.generateQRFor(passed_link, typeOfCodeResult);
            }

            // The listener is attached before execute starts generation, and the result then
            // updates both output and the image view.
            codeGenerator.setResultListener(new CodeGenerator.ResultListener() {
                @Override
                public void onResult(Bitmap bmp) {
                    output = bmp;
                    resultQrCodeImage.setImageBitmap(bmp);
                }
            });
            codeGenerator.execute();
        }
    }

    //Retrieves image from local storage
    public Bitmap getImageFile(String filename) {
        Bitmap b = null;

        try {
            File f = new File(filename);
            FileInputStream in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Hands the current bitmap and any pending document stream to AppUtils, then drops the stream
     * so each chosen document is written once.
     */
    private void saveImage() {
        AppUtils.saveImage(mActivity, lastResult, output, outputStreamForAndroidKitKatAndAbove);
        outputStreamForAndroidKitKatAndAbove = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 with RESULT_OK means a target document was chosen; its URI is opened
        // for writing and the save is run again through it.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            try {
                outputStreamForAndroidKitKatAndAbove = getContentResolver().openOutputStream(data.getData());
                saveImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

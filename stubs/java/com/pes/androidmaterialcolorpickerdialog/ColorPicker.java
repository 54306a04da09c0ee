// Stand-in for the material colour picker dialog: red, green and blue sliders, a preview and an OK button.
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

/**
 * OK calls the callback but leaves the dialog open, and the colour is always opaque, packed from
 * the three sliders with no alpha.
 */
public class ColorPicker extends Dialog {
    private final SeekBar red;
    private final SeekBar green;
    private final SeekBar blue;
    private final View preview;
    private ColorPickerCallback callback;

    public ColorPicker(Activity activity, int r, int g, int b) {
        super(activity);
        // The views exist before show(), since callers look them up right after construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.materialcolorpicker__layout_color_picker);
        red = findViewById(R.id.redSeekBar);
        green = findViewById(R.id.greenSeekBar);
        blue = findViewById(R.id.blueSeekBar);
        preview = findViewById(R.id.colorView);
        red.setProgress(r);
        green.setProgress(g);
        blue.setProgress(b);
        preview.setBackgroundColor(getColor());

        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red.setOnSeekBarChangeListener(onChange);
        green.setOnSeekBarChangeListener(onChange);
        blue.setOnSeekBarChangeListener(onChange);
        findViewById(R.id.okColorButton).setOnClickListener(v -> {
            if (callback != null) {
                callback.onColorChosen(getColor());
            }
        });
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }

    public int getColor() {
        return 0xFF000000 | red.getProgress() << 16 | green.getProgress() << 8 | blue.getProgress();
    }
}

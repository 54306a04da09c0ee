// Stand-in for the flask colour picker's view: a preview, a row of hue swatches and a lightness slider.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {
    private final View preview;
    private final OnColorChangedListener changedListener;
    private float hue;
    private float lightness;
    private int color;

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    /**
     * This constructor has no counterpart in the real library. There the view is built from a
     * Context and attributes and draws a colour wheel rather than a row of swatches.
     */
    public ColorPickerView(Context context, int initialColor, int density,
                           OnColorChangedListener changedListener, OnColorSelectedListener selectedListener) {
        super(context);
        this.changedListener = changedListener;
        setOrientation(VERTICAL);
        int size = (int) (40 * getResources().getDisplayMetrics().density);

        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        hue = hsv[0];
        lightness = hsv[2] * (1 - hsv[1] / 2);
        color = initialColor;
        preview = new View(context);
        preview.setBackgroundColor(color);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, size));

        LinearLayout swatches = new LinearLayout(context);
        for (int i = 0; i < density; i++) {
            final float swatchHue = 360f * i / density;
            View swatch = new View(context);
            swatch.setBackgroundColor(Color.HSVToColor(new float[]{swatchHue, 1, 1}));
            swatch.setOnClickListener(v -> {
                hue = swatchHue;
                update();
                if (selectedListener != null) {
                    selectedListener.onColorSelected(color);
                }
            });
            swatches.addView(swatch, new LayoutParams(0, size, 1));
        }
        addView(swatches);

        SeekBar lightnessBar = new SeekBar(context);
        lightnessBar.setMax(100);
        lightnessBar.setProgress(Math.round(lightness * 100));
        lightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    lightness = progress / 100f;
                    update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(lightnessBar);
    }

    public int getSelectedColor() {
        return color;
    }

    private void update() {
        // Full-saturation colour of this hue at the given HSL lightness, expressed in HSV.
        float value = Math.min(1, 2 * lightness);
        float saturation = lightness <= 0.5f ? 1 : 2 * (1 - lightness);
        color = Color.HSVToColor(new float[]{hue, saturation, value});
        preview.setBackgroundColor(color);
        if (changedListener != null) {
            changedListener.onColorChanged(color);
        }
    }
}

package com.cyneno.qrcodereaderscanner.scanner.zxing.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's viewfinder on top of the dm7 library one, which computes the framing rect from the
 * view size and draws the mask, the border and the laser.
 */
public class ViewFinderView extends me.dm7.barcodescanner.core.ViewFinderView {

    public ViewFinderView(Context context) {
        super(context);
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

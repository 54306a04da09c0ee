package com.cyneno.qrcodereaderscanner.scanner.zxing;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's scanner view on top of the dm7 library view, which runs the camera, decodes the
 * preview frames and posts each result to the ResultHandler. ResultHandler and ALL_FORMATS are
 * inherited from it.
 */
public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Draws a one-shot highlight box around a decoded barcode inside the scanner viewfinder.
 * setDrawRectangle stores the code's bounds in preview coordinates. The next onDraw scales those
 * bounds into the framing rectangle, pads them by format, clamps them to the frame and strokes
 * them before the base viewfinder draws.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.zxing.core.ViewFinderView;

public class CustomViewFinderView extends ViewFinderView {
    private boolean isDrawRectangle = false;
    private Rect scannedCodeRect;
    private Rect previewRect;
    private Context mContext;
    private BarcodeFormat barcodeFormat;

    public CustomViewFinderView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {}

    public void setDrawRectangle(boolean drawRectangle, Rect rect, Rect rectPreview, BarcodeFormat format) {
        isDrawRectangle = drawRectangle;
        scannedCodeRect = rect;
        previewRect = rectPreview;
        barcodeFormat = format;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isDrawRectangle && scannedCodeRect != null) {
            // Cleared before drawing, so each setDrawRectangle call yields a box on one frame
            // only, even if an exception follows.
            isDrawRectangle = false;
            try {
                Rect framingRect = getFramingRect();
                // k comes from the right edges and scales both axes. Example: frame right 800 and
                // preview right 400 give k 2. A code at top 50, bottom 150, left 30 in a frame at
                // top 100, left 100 then maps to top 200, bottom 400, left 160.
                float k = ((float) framingRect.right) / previewRect.right;
                float top = framingRect.top + scannedCodeRect.top * (k);
                float bottom = framingRect.top + scannedCodeRect.bottom * (k);
                float left = framingRect.left + scannedCodeRect.left * (k);
                // Width equals the scaled height, so the box starts square: right is 160 + 200 =
                // 360 in the example.
                float right = left + (scannedCodeRect.bottom * (k) - scannedCodeRect.top * (k));

                // The right edge is pushed out 40% when the left edge sits relatively nearer the
                // frame's left than the right edge sits to the frame's right; otherwise the left
                // edge moves in 20%.
                if (barcodeFormat == BarcodeFormat.PDF_417) {
                    float line_Hs = left / framingRect.left;
                    float line_Vs = framingRect.right / right;
                    if (line_Hs < line_Vs) {
                        right *= 1.4f;
                    } else {
                        left *= 0.8f;
                    }
                }

                if (barcodeFormat == BarcodeFormat.QR_CODE) {
                    left = (float) (left * 0.98);
                    right = (float) (right * 1.02);
                    top = (float) (top * 0.98);
                    bottom = (float) (bottom * 1.02);
                }

                // Formats other than the four two-dimensional ones listed get a much wider box and
                // a small vertical pad, biased by the same kind of edge-ratio test as the PDF_417
                // case.
                if (barcodeFormat != BarcodeFormat.QR_CODE &&
                        barcodeFormat != BarcodeFormat.PDF_417 &&
                        barcodeFormat != BarcodeFormat.AZTEC &&
                        barcodeFormat != BarcodeFormat.DATA_MATRIX) {
                    right *= 1.8F;
                    left *= 0.9f;
                    float hs = top / framingRect.top;
                    float vs = framingRect.bottom / (bottom);
                    if (hs < vs) {
                        bottom *= 1.04f;
                        top *= 0.98f;
                    } else {
                        top *= 0.96f;
                        bottom *= 1.02f;
                    }
                }

                // Clamping keeps every padded edge inside the framing rectangle.
                float left2 = Math.max(left, framingRect.left);
                float right2 = Math.min(right, framingRect.right);
                float top2 = Math.max(top, framingRect.top);
                float bottom2 = Math.min(bottom, framingRect.bottom);
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.colorAccent_DARK));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(8);
                canvas.drawRect(left2, top2, right2, bottom2, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called last, so the base viewfinder paints over the box.
        super.onDraw(canvas);
    }
}

package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a code picture off the main thread and hands it to the listener on the main thread. The
 * dark colour is the one set by setBLACK before the generator was created; the background is
 * white. Text that the format cannot hold gives no picture.
 */
public class CodeGenerator extends AsyncTask<Void, Void, Bitmap> {

    public interface ResultListener {
        void onResult(Bitmap bitmap);
    }

    private static int BLACK = Color.BLACK;

    private final int darkColor = BLACK;
    private String text;
    private BarcodeFormat format = BarcodeFormat.QR_CODE;
    private int width = 512;
    private int height = 512;
    private ResultListener resultListener;

    public static void setBLACK(int color) {
        BLACK = color;
    }

    /**
     * typeOfCode is the format label stored in history ("QR CODE", "AZTEC", "PDF 417",
     * "DATA MATRIX"); any other label draws a QR code.
     */
    public void generateQRFor(String text, String typeOfCode) {
        this.text = text;
        if ("AZTEC".equals(typeOfCode)) {
            format = BarcodeFormat.AZTEC;
        } else if ("PDF 417".equals(typeOfCode)) {
            format = BarcodeFormat.PDF_417;
        } else if ("DATA MATRIX".equals(typeOfCode)) {
            format = BarcodeFormat.DATA_MATRIX;
        } else {
            format = BarcodeFormat.QR_CODE;
        }
    }

    public void generateBarFor(String text) {
        this.text = text;
        format = BarcodeFormat.CODE_128;
        width = 800;
        height = 300;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Linear codes keep the writer's default quiet zone.
        if (format != BarcodeFormat.CODE_128) {
            hints.put(EncodeHintType.MARGIN, 1);
        }
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? darkColor : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            Log.e("CodeGenerator", "cannot encode as " + format, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && resultListener != null) {
            resultListener.onResult(bitmap);
        }
    }
}

package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the preview frame a code was scanned from as a PNG in the app's files folder, for the
 * history. The frame's luminance gives a grey picture, turned the way the screen showed it.
 */
public class ConvertImage {
    private CustomScannerView scannerView;
    private Activity activity;

    public ConvertImage(CustomScannerView scannerView, Activity activity) {
        this.scannerView = scannerView;
        this.activity = activity;
    }

    /**
     * Returns the path of the picture, or "empty" when there is no frame or it cannot be written.
     */
    public String getStringImage() {
        byte[] data = scannerView.getFrameData();
        int width = scannerView.getFrameWidth();
        int height = scannerView.getFrameHeight();
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return "empty";
        }
        // In NV21 the first width * height bytes are the luminance of each pixel.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = data[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        int rotation = scannerView.getFrameRotation();
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        File file = new File(activity.getFilesDir(), "scan_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return "empty";
        }
        return file.getAbsolutePath();
    }
}

package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes a bitmap as PNG off the main thread and hands the target path, or null when writing
 * failed, to the listener on the main thread.
 */
public class SaveImage extends AsyncTask<Void, Void, String> {

    public interface SaveListener {
        void onSaved(String pathImage);
    }

    private Bitmap bitmap;
    private SaveListener saveListener;
    private String name;
    private OutputStream out;

    /**
     * If out is null, a file is created under external storage. A stream passed in is written to
     * and closed here.
     */
    public SaveImage(String nameFile, Bitmap bitmap, OutputStream out) {
        this.name = nameFile;
        this.bitmap = bitmap;
        this.out = out;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return saveImageFile(bitmap, name);
    }

    @Override
    protected void onPostExecute(String pathImage) {
        super.onPostExecute(pathImage);
        if (saveListener != null) {
            saveListener.onSaved(pathImage);
        }
    }

    private String saveImageFile(Bitmap source, String nameFile) {

        String filename = getFilename(nameFile);

        try {
            if (out == null) {
                out = new FileOutputStream(filename);
            }
            // Quality 100 is ignored for PNG, which is lossless. A failed write makes compress
            // return false rather than throw.
            boolean written = source.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!written) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // null tells the listener that nothing was written.
        return filename;

    }

    private String getFilename(String nameFile) {
        File file;
        String myAppDir;
        String fileName = "";
        try {
            File path = Environment.getExternalStorageDirectory();
            myAppDir = path.getPath();
            file = new File(myAppDir, Constants.SAVE_TO);
            if (!file.exists())
                file.mkdirs();
            // Slashes become backslashes so that the name stays a single file name and makes no
            // subfolders.
            String safeName = nameFile.contains("/") ? nameFile.replace("/", "\\") : nameFile;
            fileName = file.getAbsolutePath() + "/" + safeName + ".png";
        } catch (Exception ignored) {
        }
        return fileName;

    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }
}

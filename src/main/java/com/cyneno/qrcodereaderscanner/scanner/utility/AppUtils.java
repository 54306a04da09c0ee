package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens this app's store page, in the store app when there is one, else in the browser.
     */
    public static void rateThisApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Without a stream the user is asked for a document (request code 123), and the caller's
     * onActivityResult calls this again with the stream opened on it. With no document picker on
     * the device the picture goes to the app's folder instead.
     */
    public static void saveImage(final Activity activity, String name, Bitmap bitmap, OutputStream out) {
        if (out == null) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TITLE, name + ".png");
            try {
                activity.startActivityForResult(intent, 123);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        SaveImage saveImage = new SaveImage(name, bitmap, out);
        saveImage.setSaveListener(new SaveImage.SaveListener() {
            @Override
            public void onSaved(String pathImage) {
                showToast(activity, activity.getString(pathImage == null ? R.string.error_unknown : R.string.successfully));
            }
        });
        saveImage.execute();
    }

    /**
     * The picture is written to the cache folder and sent through the app's FileProvider.
     */
    public static void shareImage(Activity activity, Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "shared_code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Tells the kind of a code by the prefix of its text (matched ignoring case): the "barcode:"
     * marker of linear codes, the payloads GenerateActivity writes, or a web address. The value is
     * the text after the prefix; contacts, events and plain text keep the whole text.
     */
    public static ResultOfTypeAndValue getResourceType(String text) {
        String upper = text.toUpperCase(Locale.ROOT);
        if (upper.startsWith("BARCODE:")) {
            return new ResultOfTypeAndValue(Constants.TYPE_BARCODE, text.substring(8));
        } else if (upper.startsWith("TEL:")) {
            return new ResultOfTypeAndValue(Constants.TYPE_PHONE, text.substring(4));
        } else if (upper.startsWith("SMSTO:")) {
            return new ResultOfTypeAndValue(Constants.TYPE_SMS, text.substring(6));
        } else if (upper.startsWith("MATMSG:")) {
            return new ResultOfTypeAndValue(Constants.TYPE_EMAIL, text.substring(7));
        } else if (upper.startsWith("WIFI:")) {
            return new ResultOfTypeAndValue(Constants.TYPE_WIFI, text.substring(5));
        } else if (upper.startsWith("GEO:")) {
            return new ResultOfTypeAndValue(Constants.TYPE_GEO, text.substring(4));
        } else if (upper.startsWith("BEGIN:VCARD")) {
            return new ResultOfTypeAndValue(Constants.TYPE_VCARD, text);
        } else if (upper.startsWith("BEGIN:VCALENDAR")) {
            return new ResultOfTypeAndValue(Constants.TYPE_EVENT, text);
        } else if (upper.startsWith("HTTP://") || upper.startsWith("HTTPS://") || upper.startsWith("WWW.")
                || Patterns.WEB_URL.matcher(text).matches()) {
            return new ResultOfTypeAndValue(Constants.TYPE_WEB, text);
        }
        return new ResultOfTypeAndValue(Constants.TYPE_TEXT, text);
    }

    /**
     * An address without a scheme, such as "www.example.com", is opened as http.
     */
    public static void openURL(Activity activity, String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static int getColorFromAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("result", text));
    }

    /**
     * Asks to turn location on; yes opens the location settings.
     */
    public static void buildAlertMessageNoGps(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.inform_gps)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, id) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel())
                .show();
    }
}

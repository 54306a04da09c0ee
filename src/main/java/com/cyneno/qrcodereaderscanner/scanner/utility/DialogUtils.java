/*
 * Builds and shows a two-button alert dialog in one call, and hands only the positive button's tap
 * back to the caller through a listener.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * Callback for the positive button only; the negative button and a cancel (when cancelable)
     * close the dialog without calling anything.
     */
    public interface DialogActionListener {
        void onPositiveClick();
    }

    /**
     * Yes/no prompt. The title is left out when null; the negative button only closes the dialog.
     */
    public static void showDialogPrompt(Activity activity, String title, String message, String positiveText,
                                        String negativeText, boolean cancelable, final DialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        // show() both builds and displays the dialog, so the caller never gets a handle to dismiss
        // it later.
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is dereferenced only here, when the positive button is
                        // tapped, so it must not be null.
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton(negativeText, null)
                .show();
    }
}

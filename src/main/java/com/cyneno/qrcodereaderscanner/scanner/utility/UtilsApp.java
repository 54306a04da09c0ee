/*
 * Shows the app's chained rating prompts and an in-layout rating bar. showAskDialog builds a
 * dialog from custom_dialog and picks texts and button actions by dialog id. A yes on the first
 * dialog opens the second. A yes on the second or a no on the first stores rate_dialog_value as 1,
 * and the second also starts the rating flow. showRatingBarTwoStep reveals a bar already in the
 * activity's layout and wires its close button.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.flurry.android.FlurryAgent;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;

public class UtilsApp {
    public static void showAskDialog(Activity activity, int dialogId) {
        View linearLayout = LayoutInflater.from(activity).inflate(R.layout.custom_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(linearLayout);

        Button btnYes = linearLayout.findViewById(R.id.btn_yes);
        Button btnNo = linearLayout.findViewById(R.id.btn_no);
        TextView textView = linearLayout.findViewById(R.id.title_customdialog);
        // Any id other than SECOND_DIALOG_ID or THIRD_DIALOG_ID, not only FIRST_DIALOG_ID, gets
        // the first dialog's texts. The click handlers below chain or store only for the exact
        // first and second ids.
        if (dialogId == Constants.SECOND_DIALOG_ID) {
            textView.setText(activity.getResources().getString(R.string.title2));
            btnYes.setText(activity.getResources().getString(R.string.ok_sure));
            btnNo.setText(activity.getResources().getString(R.string.no_thanks));
        } else if (dialogId == Constants.THIRD_DIALOG_ID) {
            textView.setText(activity.getResources().getString(R.string.title3));
            btnYes.setText(activity.getResources().getString(R.string.ok_sure));
            btnNo.setText(activity.getResources().getString(R.string.no_thanks));
        } else {
            textView.setText(activity.getResources().getString(R.string.title1));
            btnYes.setText(activity.getResources().getString(R.string.yes));
            btnNo.setText(activity.getResources().getString(R.string.not_really));
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current dialog is dismissed before the second one is built, so only one
                // prompt is on screen.
                if (dialogId == Constants.FIRST_DIALOG_ID) {
                    dialog.dismiss();
                    showAskDialog(activity, Constants.SECOND_DIALOG_ID);
                } else if (dialogId == Constants.SECOND_DIALOG_ID) {
                    // Stored before rateThisApp is called, so the flag is set whatever that call
                    // does.
                    AppPreference.getInstance(activity.getApplicationContext()).setInteger("rate_dialog_value", 1);
                    AppUtils.rateThisApp(activity);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogId == Constants.FIRST_DIALOG_ID) {
                    AppPreference.getInstance(activity.getApplicationContext()).setInteger("rate_dialog_value", 1);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    public static void showRatingBarTwoStep(final Activity activity) {
        // Both views must exist in the activity's current layout; each call replaces the close
        // button's listener.
        final RelativeLayout rateBarLayout = activity.findViewById(R.id.rateBarLayout);
        Button btn_close = activity.findViewById(R.id.closeRatingBar);
        rateBarLayout.setVisibility(View.VISIBLE);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Close on RatingBar TwoStep");
                rateBarLayout.setVisibility(View.GONE);
            }
        });
    }
}

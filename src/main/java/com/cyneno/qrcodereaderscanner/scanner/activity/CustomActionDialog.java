/*
 * Shows a dialog for editing a custom action (a name, a URL and an on/off switch) and stores them
 * in AppPreference under custom_action_name, custom_action_url and custom_action_enabled. onCreate
 * loads the stored values into the views and then wires the listeners. The done button saves the
 * values, passes a status string to the listener given to show, and closes the dialog.
 */
package com.cyneno.qrcodereaderscanner.scanner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;

import lib.kingja.switchbutton.SwitchMultiButton;

public class CustomActionDialog extends Dialog {

    /**
     * The opening activity; context holds its application context, which is used for preferences
     * and toasts.
     */
    public Context activity;
    public Context context;

    private EditText editName;
    private EditText editURL;
    private SwitchMultiButton switchButton;
    private TextView saveBtn;

    private ResultListener resultListener;

    public interface ResultListener {
        void onSaved(String status);
    }

    public CustomActionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before initVars, since findViewById searches it, and initViews
        // needs those views.
        setContentView(R.layout.custom_action_dialog);

        initVars();
        initViews();
        initListeners();
    }

    private void initVars() {
        editName = findViewById(R.id.editName);
        editURL = findViewById(R.id.editURL);
        switchButton = findViewById(R.id.switchButton);
        saveBtn = findViewById(R.id.doneBtn);
    }

    private void initViews() {
        switchButton.setSelectedTab(AppPreference.getInstance(context).getBoolean("custom_action_enabled", false) ? 1 : 0);
        editName.setText(AppPreference.getInstance(context).getString("custom_action_name", ""));
        editURL.setText(AppPreference.getInstance(context).getString("custom_action_url", "https://"));
    }

    private void initListeners() {
        switchButton.setOnClickListener(v -> {
            // Switching on while the URL field is empty is undone at once, with a toast asking for
            // a URL.
            if (switchButton.getSelectedTab() == 1 && editURL.getText().toString().isEmpty()) {
                Toast.makeText(context, R.string.type_here_url, Toast.LENGTH_SHORT).show();
                switchButton.setSelectedTab(0);
            }
        });

        saveBtn.setOnClickListener(v -> {
            if (editURL.getText().toString().isEmpty()) {
                switchButton.setSelectedTab(0);
            }

            String status;
            String url = !editURL.getText().toString().isEmpty() ? editURL.getText().toString() : "https://";

            AppPreference.getInstance(context).setString("custom_action_name", editName.getText().toString());
            AppPreference.getInstance(context).setString("custom_action_url", url);
            AppPreference.getInstance(context).setBoolean("custom_action_enabled", switchButton.getSelectedTab() == 1);

            // The listener gets the saved URL when the action is enabled, otherwise the localized
            // disabled text.
            if (switchButton.getSelectedTab() == 1) {
                status = url;
            } else {
                status = context.getString(R.string.disabled);
            }

            if (resultListener != null) {
                resultListener.onSaved(status);
            }

            cancel();
        });
    }

    /**
     * The listener is assigned after show(), but it is read only when save is clicked.
     */
    public void show(ResultListener resultListener) {
        show();
        this.resultListener = resultListener;
    }
}

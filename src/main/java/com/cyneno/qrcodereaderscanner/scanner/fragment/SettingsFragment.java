/*
 * Builds the scanner's settings screen. When its view is created it loads stored preferences into
 * switches and labels, and each later change is written back through AppPreference. onCreate saves
 * the host activity and its application context, then onCreateView runs initView before
 * initListener, so every view is found and set up before any listener can fire. One theme colour,
 * stored under "theme_color" with the accent colour as fallback, tints the icons, labels,
 * remove-ads button and all ten switches; the colour picker previews it live but only its save
 * button stores it. Changing the language or dark mode writes the preference, then finishes and
 * relaunches the host activity.
 */
package com.cyneno.qrcodereaderscanner.scanner.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.activity.CustomActionDialog;
import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.SearchEngine;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.InAppPurchaseV6;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;

import java.util.Locale;

/**
 * Each switch mirrors one boolean preference key, and each clickable layout opens a dialog that
 * edits a string or colour preference.
 */
public class SettingsFragment extends Fragment {
    /**
     * Used for dialogs, the banner ad, purchases and restarts, which work through the activity
     * rather than the application.
     */
    private Activity mActivity;
    /**
     * Application context used for preferences and colour lookups; it stays valid after the
     * activity is finished for a restart.
     */
    private Context mContext;

    private Switch switch_dark_mode, switch_vibrate, switch_sound, switch_take_photo, switch_continue_scan,
            switch_save_duplicates, switch_autofocus, switch_touch_focus, switch_auto_url, switch_copy;
    private LinearLayout language_layout, search_engine_layout, custom_action_layout, rate_app, theme_color_layout;
    private CardView theme_color_icon;
    private TextView language_text, search_engine_text, custom_action_text;
    AppCompatButton removeAdsBtn, restoreAdsBtn;
    private ImageView rateAppIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so both context fields are set before initView and the
        // listeners read preferences through them.
        initVar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Views must be bound first; initListener and setThemeColor dereference these fields
        // without null checks.
        initView(rootView);
        initListener();
        return rootView;
    }

    private void initVar() {
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
    }

    private void initView(View rootView) {
        switch_dark_mode = (Switch) rootView.findViewById(R.id.switch_dark_mode);
        switch_vibrate = (Switch) rootView.findViewById(R.id.switch_vibrate);
        switch_sound = (Switch) rootView.findViewById(R.id.switch_sound);
        switch_take_photo = (Switch) rootView.findViewById(R.id.switch_take_photo);
        switch_continue_scan = (Switch) rootView.findViewById(R.id.switch_continue_scan);
        switch_save_duplicates = (Switch) rootView.findViewById(R.id.switch_save_duplicates);
        switch_copy = (Switch) rootView.findViewById(R.id.switch_copy);
        switch_autofocus = (Switch) rootView.findViewById(R.id.switch_autofocus);
        switch_touch_focus = (Switch) rootView.findViewById(R.id.switch_touch_focus);
        switch_auto_url = (Switch) rootView.findViewById(R.id.switch_auto_url);
        rate_app = (LinearLayout) rootView.findViewById(R.id.rate_app);
        language_layout = (LinearLayout) rootView.findViewById(R.id.language_layout);
        theme_color_layout = (LinearLayout) rootView.findViewById(R.id.theme_color_layout);
        search_engine_layout = (LinearLayout) rootView.findViewById(R.id.search_engine_layout);
        search_engine_text = (TextView) rootView.findViewById(R.id.search_engine_text);
        custom_action_layout = (LinearLayout) rootView.findViewById(R.id.custom_action_layout);
        custom_action_text = (TextView) rootView.findViewById(R.id.custom_action_text);
        removeAdsBtn = rootView.findViewById(R.id.remove_ads_btn);
        restoreAdsBtn = rootView.findViewById(R.id.restore_ads_btn);
        language_text = (TextView) rootView.findViewById(R.id.language_text);
        rateAppIcon = rootView.findViewById(R.id.rateAppIcon);
        theme_color_icon = rootView.findViewById(R.id.theme_color_icon);

        // The display language is capitalised on its first letter only, for example "english"
        // becomes "English"; the empty check matters because substring(0, 1) on an empty string
        // throws.
        String currentLanguage = Locale.getDefault().getDisplayLanguage();
        if (!currentLanguage.equals(""))
            language_text.setText(currentLanguage.substring(0, 1).toUpperCase() + currentLanguage.substring(1));

        AdManager.getInstance(mActivity).showBannerAd(
                rootView.findViewById(R.id.adViewMainGeneral),mActivity
        );

        // Defaults to true, so both ad buttons show until the preference is stored as false;
        // setMenuVisibility repeats this check when the page becomes visible.
        boolean isAdsBtnVisible = AppPreference.getInstance(mContext).getBoolean("ads_visibility", true);
        if (isAdsBtnVisible) {
            removeAdsBtn.setVisibility(View.VISIBLE);
            restoreAdsBtn.setVisibility(View.VISIBLE);
        } else {
            removeAdsBtn.setVisibility(View.GONE);
            restoreAdsBtn.setVisibility(View.GONE);
        }

        // The stored enum name is turned back into a SearchEngine constant, and that constant
        // supplies the label shown under the search engine row.
        String currentSearchEngine = SearchEngine.fromEnumName(AppPreference.getInstance(mContext).getString("search_engine")).getNameForSettingScreen(mContext);
        search_engine_text.setText(currentSearchEngine);

        // When custom actions are off, the label keeps whatever text the layout gives it; when
        // they are on but the URL is empty, the "disabled" string is shown instead.
        if (AppPreference.getInstance(mContext).getBoolean("custom_action_enabled", false)) {
            String text = AppPreference.getInstance(mContext).getString("custom_action_url", "");
            if (text.isEmpty())
                text = getString(R.string.disabled);
            custom_action_text.setText(text);
        }
        // Checked states are restored here, before initListener attaches listeners, so loading
        // them neither writes preferences back nor triggers the dark-mode restart.
        switch_dark_mode.setChecked(AppPreference.getInstance(mContext).getBoolean("dark", false));
        switch_vibrate.setChecked(AppPreference.getInstance(mContext).getBoolean("vibrate", true));
        switch_sound.setChecked(AppPreference.getInstance(mContext).getBoolean("sound", false));
        switch_take_photo.setChecked(AppPreference.getInstance(mContext).getBoolean("take_photo", true));
        switch_continue_scan.setChecked(AppPreference.getInstance(mContext).getBoolean("continue_scan", false));
        switch_save_duplicates.setChecked(AppPreference.getInstance(mContext).getBoolean("save_duplicates", true));
        switch_copy.setChecked(AppPreference.getInstance(mContext).getBoolean("copy", false));
        switch_autofocus.setChecked(AppPreference.getInstance(mContext).getBoolean("autofocus", true));
        switch_touch_focus.setChecked(AppPreference.getInstance(mContext).getBoolean("touch_focus", true));
        switch_auto_url.setChecked(AppPreference.getInstance(mContext).getBoolean("open_url", true));
        // Must come after the switches are checked, because setColorForSwitch picks theme colour
        // or grey from each switch's current state.
        setThemeColor();
    }

    private void initListener() {
        language_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);
                builder.setItems(
                        getResources().getStringArray(R.array.languages_list),
                        (dialog, which) -> {
                            // The names and codes arrays are read in parallel by position; if a
                            // name has no matching code, for example position 4 when only 4 codes
                            // exist, "en" is stored.
                            String languageCode = "en";
                            String[] codes = getResources().getStringArray(R.array.languages_codes);
                            if (codes.length > which) {
                                languageCode = codes[which];
                            }
                            AppPreference.getInstance(mContext).setString("language", languageCode);
                            // Sets the same "dark_switched" flag the dark-mode switch sets before
                            // restarting.
                            AppPreference.getInstance(mContext).setBoolean("dark_switched", true);

                            // Finishing and then starting the same activity class rebuilds the
                            // whole screen, so the newly stored language is read on the next
                            // creation.
                            mActivity.finish();
                            startActivity(new Intent(mActivity, mActivity.getClass()));
                        }
                );
                builder.setNegativeButton(
                        mActivity.getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.cancel()
                );
                builder.create().show();
            }
        });

        theme_color_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored colour, or the accent colour if none is stored,
                // with a flower wheel of density 12 and only a lightness slider.
                ColorPickerDialogBuilder
                        .with(mActivity)
                        .setTitle(getString(R.string.settings_color))
                        .initialColor(AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent)))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .lightnessSliderOnly()
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            // Previews the colour as the user drags, without storing it.
                            @Override
                            public void onColorChanged(int selectedColor) {
                                setThemeColor(selectedColor);
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                setThemeColor(selectedColor);
                            }
                        })
                        .setPositiveButton(getString(R.string.action_save), new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Only this button stores the colour; every other path just
                                // recolours the views.
                                AppPreference.getInstance(mContext).setInteger("theme_color", selectedColor);
                                setThemeColor(selectedColor);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel undoes any preview by reapplying the colour still in storage.
                            public void onClick(DialogInterface dialog, int id) {
                                int selectedColor = AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent));
                                setThemeColor(selectedColor);
                            }
                        })
                        .build()
                        .show();
            }
        });

        search_engine_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);
                // The lambda captures this array, so the tapped position indexes the same names
                // that were shown, and fromLocalizedName maps that name back to its constant.
                String[] seNamesArray = SearchEngine.getLocalizedNamesSearchEngines(mContext);
                builder.setItems(
                        seNamesArray,
                        (dialog, which) -> {
                            SearchEngine selectedSE = SearchEngine.fromLocalizedName(mContext, seNamesArray[which]);
                            // Choosing OTHER stores nothing yet; the engine changes only if the
                            // URL dialog is confirmed with a real URL.
                            if (selectedSE == SearchEngine.OTHER) {
                                showDialogForCustomSearchEngine();
                            } else {
                                // The custom URL is cleared whenever a built-in engine is picked,
                                // so no custom URL remains stored beside a built-in choice.
                                AppPreference.getInstance(mContext).setString("search_engine_other_url", null);
                                AppPreference.getInstance(mContext).setString("search_engine", selectedSE.name());
                                search_engine_text.setText(selectedSE.getNameForSettingScreen(mContext));
                            }
                        }
                );
                builder.setNegativeButton(
                        mActivity.getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.cancel()
                );
                builder.create().show();
            }
        });

        custom_action_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog passes the chosen URL to this callback, which only updates the label;
                // this fragment does not write a preference here.
                new CustomActionDialog(mActivity).show(url -> {
                    custom_action_text.setText(url);
                });
            }
        });

        switch_dark_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recolours first so the toggled switch moves between theme colour and grey before
                // the activity is finished.
                setThemeColor();
                AppPreference.getInstance(mContext).setBoolean("dark", isChecked);
                AppPreference.getInstance(mContext).setBoolean("dark_switched", true);

                // Restarting the host activity lets the stored dark setting apply to the whole
                // screen.
                mActivity.finish();
                startActivity(new Intent(mActivity, mActivity.getClass()));
            }
        });

        // Each plain switch below follows one pattern: re-tint all switches for the new checked
        // state, then store the value under its own key.
        switch_vibrate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("vibrate", isChecked);
        });

        switch_sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("sound", isChecked);
        });

        switch_take_photo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("take_photo", isChecked);
        });

        switch_continue_scan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("continue_scan", isChecked);
        });

        switch_save_duplicates.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("save_duplicates", isChecked);
        });

        switch_copy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("copy", isChecked);
        });

        switch_autofocus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("autofocus", isChecked);
        });

        switch_touch_focus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("touch_focus", isChecked);
        });

        switch_auto_url.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setThemeColor();
            AppPreference.getInstance(mContext).setBoolean("open_url", isChecked);
        });

        rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating, restoring and buying are all handed to helpers that take the activity.
                AppUtils.rateThisApp(mActivity);
            }
        });

        restoreAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppPurchaseV6.getInstance(mActivity).restore();
            }
        });

        removeAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppPurchaseV6.getInstance(mActivity).purchase();
            }
        });
    }

    /**
     * Recolours with the stored theme colour, falling back to the accent colour when none is
     * stored.
     */
    private void setThemeColor() {
        setThemeColor(AppPreference.getInstance(mContext).getInteger("theme_color", ContextCompat.getColor(mContext, R.color.colorAccent)));
    }

    /**
     * Applies one colour to every themed view of this page; the cast requires the host activity to
     * be a MainActivity.
     */
    private void setThemeColor(int selectedColor) {
        // Only while this page is shown, so that building it off screen does not tint its tab.
        if (isMenuVisible()) ((MainActivity) mActivity).setThemeColor(selectedColor, 4);

        // The CardView swatch shows the current colour next to the theme colour row.
        theme_color_icon.setCardBackgroundColor(selectedColor);
        removeAdsBtn.setBackgroundColor(selectedColor);
        custom_action_text.setTextColor(selectedColor);
        rateAppIcon.setColorFilter(selectedColor);
        language_text.setTextColor(selectedColor);
        search_engine_text.setTextColor(selectedColor);

        // Each switch is re-tinted from its own checked state, so this call also brings switch
        // colours up to date after a toggle.
        setColorForSwitch(switch_dark_mode, selectedColor);
        setColorForSwitch(switch_vibrate, selectedColor);
        setColorForSwitch(switch_sound, selectedColor);
        setColorForSwitch(switch_take_photo, selectedColor);
        setColorForSwitch(switch_continue_scan, selectedColor);
        setColorForSwitch(switch_save_duplicates, selectedColor);
        setColorForSwitch(switch_autofocus, selectedColor);
        setColorForSwitch(switch_touch_focus, selectedColor);
        setColorForSwitch(switch_auto_url, selectedColor);
        setColorForSwitch(switch_copy, selectedColor);
    }

    /**
     * SRC_IN replaces the drawable's colour while keeping its shape and transparency; checked
     * switches take the theme colour on both thumb and track, unchecked ones the grey switch
     * colour.
     */
    private void setColorForSwitch(Switch s, int selectedColor) {
        if (s.isChecked()) {
            s.getThumbDrawable().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
            s.getTrackDrawable().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        } else {
            s.getThumbDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.switchGreyColor), PorterDuff.Mode.SRC_IN);
            s.getTrackDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.switchGreyColor), PorterDuff.Mode.SRC_IN);
        }
    }

    private void showDialogForCustomSearchEngine() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);
        // Inflated with a null parent because the dialog, not a view group, hosts this layout.
        View v = getLayoutInflater().inflate(R.layout.other_url_dialog, null);
        builder.setView(v);
        EditText editText = v.findViewById(R.id.editText);
        editText.setText(AppPreference.getInstance(mContext).getString("search_engine_other_url", "https://"));
        builder.setPositiveButton(
                mActivity.getResources().getString(R.string.ok),
                (dialog, which) -> {
                    String url = editText.getText().toString().trim();
                    if (!url.isEmpty() && !url.equals("https://")) {
                        // The engine name and its URL are stored together, so OTHER is never saved
                        // without the URL just entered.
                        AppPreference.getInstance(mContext).setString("search_engine", SearchEngine.OTHER.name());
                        AppPreference.getInstance(mContext).setString("search_engine_other_url", url);
                        search_engine_text.setText(url);
                    }
                }
        );
        builder.setNegativeButton(
                mActivity.getResources().getString(R.string.cancel),
                (dialog, which) -> dialog.cancel()
        );
        // Creates and shows the dialog in one call; there is no separate create step.
        builder.show();
    }

    /**
     * Called when this page's menu visibility changes, so the ad buttons are refreshed from the
     * stored preference each time the page is shown.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        Boolean isAdsBtnVisible = AppPreference.getInstance(mContext).getBoolean("ads_visibility", true);
        // This can run before onCreateView has bound the buttons; both are bound together in
        // initView, so checking one covers both.
        if (removeAdsBtn != null) {
            if (isAdsBtnVisible) {
                removeAdsBtn.setVisibility(View.VISIBLE);
                restoreAdsBtn.setVisibility(View.VISIBLE);
            } else {
                removeAdsBtn.setVisibility(View.GONE);
                restoreAdsBtn.setVisibility(View.GONE);
            }
        }
        Log.d("REEESS", "isAdsBtnVisible: " + isAdsBtnVisible);
    }

}

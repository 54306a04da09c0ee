/*
 * Hosts a view pager behind a five-button bottom menu and runs the rating prompts, the exit flow
 * and the ad setup around it. onCreate runs its setup in a fixed order: fields first, then theme,
 * language and layout, then the camera-permission check that builds the pager, then listeners,
 * ads, a repair of stored history lists and the two rating bars. The pager only gets its adapter
 * once camera permission is held, either at once or later from onRequestPermissionsResult.
 * Counters and flags in AppPreference decide when a rating overlay or the exit screen appears.
 * Every menu tap goes through setFragmentViewItem, which recolors the menu and jumps the pager.
 */
package com.cyneno.qrcodereaderscanner.scanner.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.adapter.MainPagerAdapter;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.CustomViewPager;
import com.cyneno.qrcodereaderscanner.scanner.utility.InAppPurchaseV6;
import com.cyneno.qrcodereaderscanner.scanner.utility.UtilsApp;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.GDPRHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private CustomViewPager mViewPager;

    /**
     * Page titles handed to MainPagerAdapter; their order fixes the positions 0–4 that the bottom
     * menu and setCurrentBottomViewItemColor use.
     */
    private ArrayList<String> mFragmentItems;
    private Activity mActivity;
    private Context mContext;
    /**
     * Container with id adViewMain; it is hidden in initFunctionality, and AdManager receives the
     * same view by id to close its banner.
     */
    FrameLayout frameLayout;
    AlertDialog.Builder ad;
    RelativeLayout exitDialog;
    Button exit_btn, previous_btn;
    private Boolean BackDialog;
    /**
     * Read in onStart; it is true only until the first onStart stores false in its place.
     */
    private Boolean isRate;

    //Bottom menu
    LinearLayout favoritesMenuBtn, generateMenuBtn, historyMenuBtn, settingsMenuBtn;
    ImageView favoritesMenuImg, generateMenuImg, historyMenuImg, settingsMenuImg;
    TextView favoritesMenuTxt, generateMenuTxt, historyMenuTxt, settingsMenuTxt;
    FloatingActionButton scanFloatMenuBtn;

    private Boolean isAdsVisibility;
    /**
     * Written by both rating listeners, so it holds only the most recent rating from either bar.
     */
    float rateValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because mActivity, mContext and mFragmentItems are read by every later
        // init step.
        initVars();
        // Assigns the view fields that initFunctionality and initListeners read, so it has to
        // precede them.
        initViews();
        initFunctionality();
        initListeners();
        initializeAds();
        checkThatListsAreNotEmpty();

        // The rating bars are wired here but stay hidden; rateBarLayout2 only becomes visible
        // through showRatingBarDialog.
        initRatingBar();
        initRatingBarTwoStep();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first onStart after install (isRate defaults to true) seeds the counter at 7 and
        // clears the flag, and every later onStart adds 1. Trace: first start 7, second 8, third
        // 9, so the delayed check below passes on the second start and then on every eighth one
        // (16, 24, …).
        isRate = AppPreference.getInstance(mContext).getBoolean("isRate", true);
        if (isRate) {
            AppPreference.getInstance(mContext).setInteger("First_Page_Rate", 7);
            AppPreference.getInstance(mContext).setBoolean("isRate", false);
        } else {
            AppPreference.getInstance(mContext).setInteger("First_Page_Rate", AppPreference.getInstance(mContext).getInteger("First_Page_Rate") + 1);
        }

        // Posts to the main looper and runs after 1000 ms (500 * 2). The ask dialog shows only
        // while rate_dialog_value is still -1; both rating listeners below overwrite it with 1,
        // which stops further prompts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppPreference.getInstance(mContext).getInteger("First_Page_Rate") % 8 == 0 && AppPreference.getInstance(mContext).getInteger("rate_dialog_value") == -1) {
                    UtilsApp.showAskDialog(MainActivity.this, Constants.FIRST_DIALOG_ID);
                    FlurryAgent.logEvent("show Rate Menu");
                } else {
                    FlurryAgent.logEvent("No show Rate Menu");
                }
            }
        }, 500 * 2);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // A dark_switched flag makes the activity land on page 4 (settings). Clearing the flag
        // right away means it happens once, and later resumes don't jump again.
        if (AppPreference.getInstance(getApplicationContext()).getBoolean("dark_switched", false)) {
            setFragmentViewItem(4);
            AppPreference.getInstance(mContext).setBoolean("dark_switched", false);
        }
        // Each resume asks AdManager to close the banner in adViewMain.
        AdManager.getInstance(mActivity).closeBannerAd((FrameLayout) findViewById(R.id.adViewMain));
    }

    private void initVars() {
        mActivity = this;
        mContext = getApplicationContext();
        mFragmentItems = new ArrayList<>();
    }

    private void initViews() {
        // Theme and language must be applied before setContentView; otherwise the inflated views
        // keep the default theme and strings.
        if (AppPreference.getInstance(getApplicationContext()).getBoolean("dark", false)) {
            setTheme(R.style.DarkTheme);
        }
        setAppLanguage();
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive. From page 0, pages 1–3
        // stay and page 4 may be dropped; from page 2, all five stay.
        mViewPager.setOffscreenPageLimit(3);
        frameLayout = findViewById(R.id.adViewMain);
        exitDialog = findViewById(R.id.exit_dilog);
        exit_btn = findViewById(R.id.exit_btn);
        previous_btn = findViewById(R.id.previous_btn);

        //Bottom menu
        scanFloatMenuBtn = findViewById(R.id.scanFloatMenuBtn);
        favoritesMenuBtn = findViewById(R.id.favoritesMenuBtn);
        generateMenuBtn = findViewById(R.id.generateMenuBtn);
        historyMenuBtn = findViewById(R.id.historyMenuBtn);
        settingsMenuBtn = findViewById(R.id.settingsMenuBtn);
        favoritesMenuImg = findViewById(R.id.favoritesMenuImg);
        generateMenuImg = findViewById(R.id.generateMenuImg);
        historyMenuImg = findViewById(R.id.historyMenuImg);
        settingsMenuImg = findViewById(R.id.settingsMenuImg);
        favoritesMenuTxt = findViewById(R.id.favoritesMenuTxt);
        generateMenuTxt = findViewById(R.id.generateMenuTxt);
        historyMenuTxt = findViewById(R.id.historyMenuTxt);
        settingsMenuTxt = findViewById(R.id.settingsMenuTxt);

        // The stored theme color, falling back to colorAccent, tints the status bar and highlights
        // position 0 (scan) as the starting selection.
        int mColor = AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent));
        setThemeColor(mColor, 0);


    }

    private void setAppLanguage() {
        String lang = AppPreference.getInstance(getApplicationContext()).getString("language");
        // A null or empty setting leaves the system locale untouched.
        if (lang == null || lang.equals("")) {
        } else {
            try {
                // Sets both the JVM default locale and the base context's resource configuration,
                // so later getString calls, including the pager titles, use that language. Any
                // exception is swallowed, and the configuration already in place stays.
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext()
                        .getResources()
                        .updateConfiguration(
                                config,
                                getBaseContext().getResources()
                                        .getDisplayMetrics());
            } catch (Exception ex) {
            }

        }
    }

    private void initFunctionality() {
        // Builds the pager now if CAMERA is already granted; otherwise the request started there
        // is answered in onRequestPermissionsResult.
        checkCameraPermission();
        frameLayout.setVisibility(View.GONE);
        InAppPurchaseV6.getInstance(mActivity);


    }

    /**
     * Wires the rating bar inside rateBarLayout2, the overlay that showRatingBarDialog opens on
     * back press.
     */
    private void initRatingBar() {
        RelativeLayout rateBarLayout2 = mActivity.findViewById(R.id.rateBarLayout2);
        RatingBar ratingBar2 = findViewById(R.id.ratingbar2);



        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rateValue = ratingBar.getRating();
                // Whole ratings 1–3 store rate_dialog_value = 1 and show a thank-you toast.
                // Anything above 3, such as 3.5 or 5, stores 1 and calls AppUtils.rateThisApp. A
                // value like 0 or 2.5 matches neither branch and is only reset.
                if (rateValue == 1.0 || rateValue == 2.0 || rateValue == 3.0) {
                    FlurryAgent.logEvent("Rate 1 or 3 star BackPress");
                    AppPreference.getInstance(mActivity.getApplicationContext()).setInteger("rate_dialog_value", 1);
                    Toast.makeText(mActivity, "Thank you for submit", Toast.LENGTH_SHORT).show();
                } else if (rateValue > 3) {
                    FlurryAgent.logEvent("Rate 4 or 5 star BackPress");
                    AppPreference.getInstance(mActivity.getApplicationContext()).setInteger("rate_dialog_value", 1);
                    AppUtils.rateThisApp(mActivity);
                } else {
                    ratingBar.setRating(0);
                }
                // Whatever the value, the overlay closes and the bar resets to 0, so the next
                // showing starts blank.
                rateBarLayout2.setVisibility(View.GONE);
                ratingBar.setRating(0);

            }
        });

    }

    /**
     * Shows rateBarLayout2 and binds its two buttons again on each call, replacing the earlier
     * listeners. The back button only hides the overlay; the exit button finishes the activity.
     */
    private void showRatingBarDialog() {

        RelativeLayout rateBarLayout2 = mActivity.findViewById(R.id.rateBarLayout2);
        Button closeRatingBar2 = mActivity.findViewById(R.id.btn_back_page2);
        Button btn_exit2 = mActivity.findViewById(R.id.btn_exit2);
        rateBarLayout2.setVisibility(View.VISIBLE);
        closeRatingBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Previous Page on BackPress");
                rateBarLayout2.setVisibility(View.GONE);

            }
        });
        btn_exit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Exit on BackPress");
                mActivity.finish();

            }
        });


    }

    /**
     * Same scoring as initRatingBar, for the bar inside rateBarLayout, with its own analytics
     * event names and a close button that only hides that layout.
     */
    private void initRatingBarTwoStep() {

        RelativeLayout rateBarLayout = mActivity.findViewById(R.id.rateBarLayout);
        RatingBar ratingBar = findViewById(R.id.ratingbar);
        Button closeRatingBar = mActivity.findViewById(R.id.closeRatingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rateValue = ratingBar.getRating();
                if (rateValue == 1.0 || rateValue == 2.0 || rateValue == 3.0) {
                    FlurryAgent.logEvent("Rate 1 or 3 star TwoStep");
                    AppPreference.getInstance(mActivity.getApplicationContext()).setInteger("rate_dialog_value", 1);
                    Toast.makeText(mActivity, "Thank you for submit", Toast.LENGTH_SHORT).show();
                } else if (rateValue > 3) {
                    FlurryAgent.logEvent("Rate 4 or 5star TwoStep");
                    AppPreference.getInstance(mActivity.getApplicationContext()).setInteger("rate_dialog_value", 1);
                    AppUtils.rateThisApp(mActivity);
                } else {
                    ratingBar.setRating(0);
                }
                rateBarLayout.setVisibility(View.GONE);
                ratingBar.setRating(0);
            }
        });


        closeRatingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateBarLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initializeAds() {
        // Ad work waits for the GDPR handler's canShowAds callback, which closes the banner and
        // preloads both full-screen ads; if the callback never fires, none of this runs.
        new GDPRHandler().initializeAdsWithGDPR(this, new GDPRHandler.ResultListener() {
            @Override
            public void canShowAds() {
                AdManager.getInstance(mActivity).closeBannerAd((FrameLayout) findViewById(R.id.adViewMain));
                AdManager.getInstance(mActivity).loadFullScreenAd(mActivity);
                AdManager.getInstance(mActivity).loadFullScreenAdBackPress(mActivity);
            }
        });
    }

    private void initListeners() {
        // Each menu control maps to a fixed pager position: scan 0, generate 1, history 2,
        // favorites 3, settings 4. These must match the title order in setUpViewPager.
        scanFloatMenuBtn.setOnClickListener(view -> setFragmentViewItem(0));
        generateMenuBtn.setOnClickListener(view -> setFragmentViewItem(1));
        historyMenuBtn.setOnClickListener(view -> setFragmentViewItem(2));
        favoritesMenuBtn.setOnClickListener(view -> setFragmentViewItem(3));
        settingsMenuBtn.setOnClickListener(view -> setFragmentViewItem(4));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Consume touches that start at the left edge of the pager
        mViewPager.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() == MotionEvent.EDGE_LEFT);


        // Buttons of the exitDialog overlay: exit finishes the activity, and previous only hides
        // the overlay.
        exit_btn.setOnClickListener(v -> {
            mActivity.finish();

        });

        previous_btn.setOnClickListener(v -> {
            exitDialog.setVisibility(View.GONE);
        });

    }


    /**
     * Recolors the menu first, then jumps to the page without smooth scrolling (false). Positions
     * 1–4 also pulse their icon for 500 ms; 0, the floating scan button, gets no animation. A
     * position outside 0–4 only greys every item and leaves the pager where it is.
     */
    private void setFragmentViewItem(int position) {

        setCurrentBottomViewItemColor(position);


        if (position == 0) {
            mViewPager.setCurrentItem(0, false);

        } else if (position == 1) {
            mViewPager.setCurrentItem(1, false);
            YoYo.with(Techniques.Pulse)
                    .duration(500).playOn(generateMenuImg);
        } else if (position == 2) {
            mViewPager.setCurrentItem(2, false);
            YoYo.with(Techniques.Pulse)
                    .duration(500).playOn(historyMenuImg);

        } else if (position == 3) {
            mViewPager.setCurrentItem(3, false);
            YoYo.with(Techniques.Pulse)
                    .duration(500).playOn(favoritesMenuImg);
        } else if (position == 4) {
            mViewPager.setCurrentItem(4, false);
            YoYo.with(Techniques.Pulse)
                    .duration(500).playOn(settingsMenuImg);
        }

    }

    /**
     * Two passes: every item is first reset to the theme attribute navigationItemColor, which
     * clears the previous highlight, and then only the selected one gets the stored theme color.
     * The scan button has no label, so only its icon changes.
     */
    private void setCurrentBottomViewItemColor(int position) {
        int mColor = AppPreference.getInstance(this).getInteger("theme_color", getResources().getColor(R.color.colorAccent));
        int mColorForNotColored = AppUtils.getColorFromAttr(this, R.attr.navigationItemColor);

        scanFloatMenuBtn.setColorFilter(mColorForNotColored);
        generateMenuImg.setColorFilter(mColorForNotColored);
        historyMenuImg.setColorFilter(mColorForNotColored);
        favoritesMenuImg.setColorFilter(mColorForNotColored);
        settingsMenuImg.setColorFilter(mColorForNotColored);
        generateMenuTxt.setTextColor(mColorForNotColored);
        historyMenuTxt.setTextColor(mColorForNotColored);
        favoritesMenuTxt.setTextColor(mColorForNotColored);
        settingsMenuTxt.setTextColor(mColorForNotColored);


        if (position == 0) {
            scanFloatMenuBtn.setColorFilter(mColor);
        } else if (position == 1) {
            generateMenuImg.setColorFilter(mColor);
            generateMenuTxt.setTextColor(mColor);
        } else if (position == 2) {
            historyMenuImg.setColorFilter(mColor);
            historyMenuTxt.setTextColor(mColor);
        } else if (position == 3) {
            favoritesMenuImg.setColorFilter(mColor);
            favoritesMenuTxt.setTextColor(mColor);
        } else if (position == 4) {
            settingsMenuImg.setColorFilter(mColor);
            settingsMenuTxt.setTextColor(mColor);
        }

    }

    /**
     * Adds the five titles in the order the bottom menu expects and attaches a new
     * MainPagerAdapter. It is reached only once CAMERA is known to be granted.
     */
    private void setUpViewPager() {
        mFragmentItems.add(getString(R.string.menu_scan));
        mFragmentItems.add(getString(R.string.menu_generate));
        mFragmentItems.add(getString(R.string.menu_history));
        mFragmentItems.add(getString(R.string.favorites));
        mFragmentItems.add(getString(R.string.menu_setting));


        MainPagerAdapter mAdapter = new MainPagerAdapter(getSupportFragmentManager(), mFragmentItems);
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 445 is the request code passed in checkCameraPermission; results for any other code are
        // ignored. On denial the pager keeps no adapter, and only the permission_not_granted toast
        // appears.
        if (requestCode == 445) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUpViewPager();

            } else {
                AppUtils.showToast(mContext, getString(R.string.permission_not_granted));
            }
        }

    }


    /**
     * Returns true and builds the pager when CAMERA is already granted. Returns false after
     * starting the asynchronous request, and the pager is then built later by
     * onRequestPermissionsResult.
     */
    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 445);
            return false;
        } else {
            setUpViewPager();

        }
        return true;
    }

    @Override
    public void onBackPressed() {


        // This method never calls super, so back never leaves directly. The first back press ever
        // (BackDialog defaults to true) opens ExitActivity and clears the flag. After that, while
        // rate_dialog_value is -1 the rating overlay appears; once a rating has set it to 1,
        // showExitDialog runs.
        BackDialog = AppPreference.getInstance(mContext).getBoolean("BackDialog", true);
        if (BackDialog) {
            openExitScreen();
            AppPreference.getInstance(mContext).setBoolean("BackDialog", false);
        } else if (AppPreference.getInstance(mContext).getInteger("rate_dialog_value") == -1) {
            showRatingBarDialog();
        } else if (AppPreference.getInstance(mContext).getInteger("rate_dialog_value") != -1) {
            showExitDialog();
        } else {
            openExitScreen();
        }

    }

    private void showExitDialog() {
        // ads_visibility defaults to true. When it is set, ExitActivity opens only from the
        // ad-closed callback, so it depends on AdManager calling that listener; with ads off it
        // opens at once.
        isAdsVisibility = AppPreference.getInstance(mContext).getBoolean("ads_visibility", true);
        if (isAdsVisibility) {
            AdManager.getInstance(mActivity).showInterstitialAdBackPress(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    FlurryAgent.logEvent("Interstitial ask Exit");
                    Intent intent = new Intent(MainActivity.this, ExitActivity.class);
                    startActivity(intent);

                }
            });

        } else {
            openExitScreen();
        }

    }

    private void showAdThenExitScreen() {

        AdManager.getInstance(mActivity).showInterstitialAdBackPress(new AdManager.AdClosedListener() {
            @Override
            public void onInterstitialAdClosed() {
                Intent intent = new Intent(MainActivity.this, ExitActivity.class);
                startActivity(intent);
            }
        });

    }

    private void openExitScreen() {
        startActivity(new Intent(this, ExitActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Callable from outside this class: updates the status bar color and highlights the given menu
     * position with the new color.
     */
    public void setThemeColor(int mColor, int position) {
        getWindow().setStatusBarColor(mColor);
        setCurrentBottomViewItemColor(position);

    }

    /**
     * Repairs stored history whose companion lists are missing. The scanned and created result
     * lists each have type, image and favorite lists kept at one entry per result. When a
     * companion list is empty but results exist, it is rebuilt at the same length, filled with
     * "empty" for types and images or "false" for favorites. Example: 3 scanned results with no
     * types stored give ["empty","empty","empty"]. Lists that are non-empty but shorter are left
     * as they are.
     */
    private void checkThatListsAreNotEmpty() {

        ArrayList<String> result_list_of_scanned = AppPreference.getInstance(mContext).getStringArray("result_list_of_scanned");
        ArrayList<String> result_list_of_created = AppPreference.getInstance(mContext).getStringArray("result_list_of_created");

        ArrayList<String> type_of_code_scanned = AppPreference.getInstance(mContext).getStringArray("type_of_code_scanned");
        if (type_of_code_scanned.isEmpty() && !result_list_of_scanned.isEmpty()) {
            // addAll only makes the list the right length; fill then overwrites every copied
            // result with the placeholder.
            type_of_code_scanned.addAll(result_list_of_scanned);
            Collections.fill(type_of_code_scanned, "empty");
            AppPreference.getInstance(mContext).setStringArray("type_of_code_scanned", type_of_code_scanned);
        }
        ArrayList<String> type_of_code_created = AppPreference.getInstance(mContext).getStringArray("type_of_code_created");
        if (type_of_code_created.isEmpty() && !result_list_of_created.isEmpty()) {
            type_of_code_created.addAll(result_list_of_created);
            Collections.fill(type_of_code_created, "empty");
            AppPreference.getInstance(mContext).setStringArray("type_of_code_created", type_of_code_created);
        }

        ArrayList<String> image_data_of_scanned = AppPreference.getInstance(mContext).getStringArray("image_data_of_scanned");
        if (image_data_of_scanned.isEmpty() && !result_list_of_scanned.isEmpty()) {
            image_data_of_scanned.addAll(result_list_of_scanned);
            Collections.fill(image_data_of_scanned, "empty");
            AppPreference.getInstance(mContext).setStringArray("image_data_of_scanned", image_data_of_scanned);
        }

        ArrayList<String> img_data_of_created = AppPreference.getInstance(mContext).getStringArray("image_data_of_created");
        if (img_data_of_created.isEmpty() && !result_list_of_created.isEmpty()) {
            img_data_of_created.addAll(result_list_of_created);
            Collections.fill(img_data_of_created, "empty");
            AppPreference.getInstance(mContext).setStringArray("image_data_of_created", img_data_of_created);
        }

        ArrayList<String> list_of_scanned_favorites = AppPreference.getInstance(mContext).getStringArray("is_favorite_of_scanned");
        if (list_of_scanned_favorites.isEmpty() && !result_list_of_scanned.isEmpty()) {
            list_of_scanned_favorites.addAll(result_list_of_scanned);
            Collections.fill(list_of_scanned_favorites, "false");
            AppPreference.getInstance(mContext).setStringArray("is_favorite_of_scanned", list_of_scanned_favorites);
        }

        ArrayList<String> list_of_created_favorites = AppPreference.getInstance(mContext).getStringArray("is_favorite_of_created");
        if (list_of_created_favorites.isEmpty() && !result_list_of_created.isEmpty()) {
            list_of_created_favorites.addAll(result_list_of_created);
            Collections.fill(list_of_created_favorites, "false");
            AppPreference.getInstance(mContext).setStringArray("is_favorite_of_created", list_of_created_favorites);
        }

    }

}

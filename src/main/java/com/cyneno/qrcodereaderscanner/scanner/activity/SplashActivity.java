/*
 * Splash screen: applies the saved theme and color, starts analytics, goes full screen, then
 * checks connectivity by pinging on a background thread. If the check passes, MainActivity opens
 * after one second. If it fails, the splash content is swapped for a no-internet layout whose
 * refresh button repeats the same check. Only the boolean result crosses back to the UI thread,
 * where the views change.
 */
package com.cyneno.qrcodereaderscanner.scanner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.ActivityUtils;

public class SplashActivity extends AppCompatActivity {

    LinearLayout noInternetLayout, splashscreen_id;
    RelativeLayout splashBody;
    Button refreshBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dark theme must be set before setContentView so the layout inflates with it.
        if (AppPreference.getInstance(getApplicationContext()).getBoolean("dark", false)) {
            setTheme(R.style.DarkTheme);
        }
        // Starts analytics with logging and capture of uncaught exceptions.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, "YOUR_FLURRY_API_KEY");
        // The no-title feature and fullscreen flags are set before setContentView, because a
        // window feature requested after content is added throws.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // splashBody must be found before setThemeColor, which paints it.
        splashBody = (RelativeLayout) findViewById(R.id.splashBody);
        setThemeColor();
        initListeners();

    }

    /**
     * Uses the same stored theme color, with the same colorAccent fallback, for both the status
     * bar and the splash background.
     */
    private void setThemeColor() {
        int mColor = AppPreference.getInstance(this).getInteger("theme_color", getResources().getColor(R.color.colorAccent));
        this.getWindow().setStatusBarColor(mColor);
        splashBody.setBackgroundColor(mColor);
    }


    /**
     * Sends one ping to a public DNS address and falls back to a second address. Only exit code 0
     * counts as online. The two addresses come from the "ping_hosts" setting, separated by a space. Because the call blocks on waitFor, it runs on the thread that calls it,
     * so the callers run it on a thread of its own and hand the answer back to the UI thread.
     */
    private boolean isInternetAvailable() {
        boolean hasInternet = false;
        // The hosts string is split on single spaces. A value with only one entry makes hosts[1]
        // throw inside the second try; that is caught, so the result stays false.
        String[] hosts = AppPreference.getInstance(this).getString("ping_hosts", "8.8.8.8 1.1.1.1").split(" ");
        try {
            Process process = Runtime.getRuntime().exec("ping -c 1 " + hosts[0]);
            int returnVal = process.waitFor();
            hasInternet = returnVal == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second host is tried only when the first ping failed or threw.
        if (!hasInternet) {
            try {
                Process process = Runtime.getRuntime().exec("ping -c 1 " + hosts[1]);
                int returnVal = process.waitFor();
                hasInternet = returnVal == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hasInternet;
    }


    private void initListeners() {
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_layout);
        splashscreen_id = (LinearLayout) findViewById(R.id.splashscreen_id);
        refreshBtn = (Button) findViewById(R.id.refresh_btn);

        new Thread(() -> {
            boolean online = isInternetAvailable();
            runOnUiThread(() -> {
                if (online) {
                    // On success the delay is posted on splashBody, so MainActivity opens 1000 ms
                    // later on the UI thread. On failure the splash content hides and the
                    // no-internet layout shows.
                    splashBody.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.getInstance().invokeActivity(SplashActivity.this, MainActivity.class, true);
                        }
                    }, 1000);
                } else {
                    splashscreen_id.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            });
        }).start();

        // Refresh first restores the splash content, then repeats the same check; each tap starts
        // a new thread.
        refreshBtn.setOnClickListener(v -> {
            splashscreen_id.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            new Thread(() -> {
                boolean online = isInternetAvailable();
                runOnUiThread(() -> {
                    if (online) {
                        splashBody.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityUtils.getInstance().invokeActivity(SplashActivity.this, MainActivity.class, true);
                            }
                        }, 1000);
                    } else {
                        splashscreen_id.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                });
            }).start();
        });
    }

}

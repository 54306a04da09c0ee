package com.cyneno.qrcodereaderscanner.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric the way Android does (the application from the manifest, then
 * the launcher activity), lets the splash go on to the main screen and writes a picture of each of
 * its five pages under target/. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = TestSupport.freshApp();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // The connectivity probe answers from a thread of its own; the splash goes on a second later.
        for (int i = 0; i < 1000 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity main = start(shadowOf(splash).getNextStartedActivity());

        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] buttons = {R.id.scanFloatMenuBtn, R.id.generateMenuBtn, R.id.historyMenuBtn,
                R.id.favoritesMenuBtn, R.id.settingsMenuBtn};
        String[] names = {"scan", "generate", "history", "favorites", "settings"};
        for (int page = 0; page < buttons.length; page++) {
            main.findViewById(buttons[page]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target", "page-" + pager.getCurrentItem() + "-" + names[page] + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(file.getAbsolutePath());
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

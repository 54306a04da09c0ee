package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.InAppPurchaseV6;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.GDPRHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up of the tests: a fresh app state, the device stand-ins, and the main screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Clears the app's process-wide singletons, points the splash probe here and adds the cameras. */
    public static Application freshApp() {
        clearStatic(AppPreference.class, "instance");
        clearStatic(AdManager.class, "adUtils");
        clearStatic(InAppPurchaseV6.class, "inAppPurchase");
        GDPRHandler.isMobileAdsInitializeCalled.set(false);
        Application app = RuntimeEnvironment.getApplication();
        AppPreference.getInstance(app).setString("ping_hosts", "127.0.0.1");
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        return app;
    }

    /** The main screen with the camera permission granted, its pager filled and the looper idle. */
    public static MainActivity startMain() {
        return startMainController().get();
    }

    /** As startMain, keeping the controller for tests that leave the screen and come back. */
    public static ActivityController<MainActivity> startMainController() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ofMillis(100));
        return main;
    }

    /** Runs the main looper, its clock held, until work on another thread has shown its result. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

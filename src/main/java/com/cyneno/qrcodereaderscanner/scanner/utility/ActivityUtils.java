package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.app.Activity;
import android.content.Intent;

import com.cyneno.qrcodereaderscanner.scanner.activity.ViewResultCodeActivity;

public class ActivityUtils {

    private static ActivityUtils instance;

    public static ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    public void invokeActivity(Activity activity, Class<?> tClass, boolean shouldFinish) {
        activity.startActivity(new Intent(activity, tClass));
        if (shouldFinish) {
            activity.finish();
        }
    }

    /**
     * Opens the code view with the extras it reads. screenKey is one of the Constants *_FRAGMENT
     * values and position the entry's index in that screen's newest-first list.
     */
    public void invokeResultActivity(Activity activity, String result, String imageFile, String codeType,
                                     String currentColor, int screenKey, int position) {
        Intent intent = new Intent(activity, ViewResultCodeActivity.class);
        intent.putExtra("resultStr_", result);
        intent.putExtra("imageFile_", imageFile);
        intent.putExtra("codeType_", codeType);
        intent.putExtra("currentColor_", currentColor);
        intent.putExtra("key_", screenKey);
        intent.putExtra("position_", position);
        activity.startActivity(intent);
    }
}

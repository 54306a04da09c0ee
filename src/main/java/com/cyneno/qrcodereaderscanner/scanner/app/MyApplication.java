/*
 * Creates an AppOpenManager in onCreate and keeps it in a field, tying app open ads to the process
 * lifecycle.
 */
package com.cyneno.qrcodereaderscanner.scanner.app;

import android.app.Application;

public class MyApplication extends Application {

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}

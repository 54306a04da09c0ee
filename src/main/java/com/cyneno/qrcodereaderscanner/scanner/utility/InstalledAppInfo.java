/*
 * Plain holder for an installed app's display name, package name and icon; both names default to
 * empty strings, and toString lists all three fields.
 */
package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.graphics.drawable.Drawable;

public class InstalledAppInfo {

    /**
     * The app name
     */
    public String appName = "";
    public String packageName = "";
    public Drawable icon;

    @Override
    public String toString() {
        return "InstalledAppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", icon=" + icon +
                '}';
    }
}

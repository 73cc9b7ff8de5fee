/*
 * Reads this app's own version name and version code from the PackageManager, returning "" or 0
 * instead of throwing when the package info cannot be found.
 */
package com.belredex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionHelper {

    /**
     * versionName from the manifest; "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only the manifest version fields are
            // read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

package com.belredex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.belredex.qiandao.MyApp;

/**
 * Device identity. Screen metrics live in com.belredex.qiandao.utils.DevicesUtils.
 */
public class DevicesUtils {

    /**
     * Settings.Secure.ANDROID_ID of this device, or Build.SERIAL when it is not set.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(MyApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? Build.SERIAL : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersion(Context context) {
        return AppVersionHelper.getVersionName(context);
    }

    /**
     * "WIFI" (the connection's type name), the mobile subtype such as "LTE" or "HSPA", or "NONE"
     * when offline.
     */
    public static String getCurrentNetType(Context context) {
        NetworkInfo info = AppNetworkInfo.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
    }
}

// Stands for the Tencent XG push SDK. There is no push service here: registration reports failure
// and no notification ever arrives.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushManager {

    private static XGPushNotifactionCallback sNotifactionCallback;

    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, -1, "XG push service not available");
        }
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        sNotifactionCallback = callback;
    }
}

// Stands for the Tencent XG push SDK's hook that receives notifications before they are shown.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notification);
}

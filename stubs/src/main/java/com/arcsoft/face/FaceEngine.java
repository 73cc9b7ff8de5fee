// Stands for the ArcSoft ArcFace offline face engine (native code, licensed per device). The
// licence cannot be activated here, so activation always fails.
package com.arcsoft.face;

import android.content.Context;

public class FaceEngine {

    public int active(Context context, String appId, String sdkKey) {
        return ErrorInfo.MERR_ASF_ACTIVATION_FAIL;
    }
}

// Stands for the ArcSoft ArcFace SDK's result codes (values as in ArcFace 2.x).
package com.arcsoft.face;

public final class ErrorInfo {

    public static final int MOK = 0;
    public static final int MERR_ASF_ACTIVATION_FAIL = 90113;
    public static final int MERR_ASF_ALREADY_ACTIVATED = 90114;

    private ErrorInfo() {
    }
}

package com.quanetia.android.constant;

import android.util.Log;

/**
 * Error of the USB gate board SDK; the code is one of -1000 to -1509 or a card error of -4010 to
 * -4030.
 */
public class SdkException extends Exception {

	public SdkException(int errorCode) {
		super("SdkException, errorCode=" + errorCode);
	}

	public static void LOGD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LOGE(String tag, String msg) {
		Log.e(tag, msg);
	}
}

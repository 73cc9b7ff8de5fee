/*
 * Empty Activity subclass with no behaviour beyond what Activity provides.
 */
package com.belredex.qiandao;

import android.app.Activity;

public class FaceRecognitionActivity extends Activity {
}

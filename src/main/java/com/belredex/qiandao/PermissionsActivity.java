/*
 * Requests a caller-supplied set of runtime permissions and reports the outcome through the
 * activity result. The static startActivityForResult stores the names in an extra, and onCreate
 * throws if that extra is missing. Each onResume checks what is still missing and either requests
 * it or finishes with PERMISSIONS_GRANTED. A denial opens a non-cancelable dialog whose buttons
 * either quit with PERMISSIONS_DENIED or open the app's system settings. The isRequireCheck flag,
 * shared by onResume and onRequestPermissionsResult, decides whether a resume checks again.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.belredex.utils.PermissionsChecker;

/**
 * Asks for the runtime permissions a caller lacks. Returns PERMISSIONS_GRANTED once all are
 * granted; otherwise explains and offers the app settings or quitting (PERMISSIONS_DENIED).
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.belredex.qiandao.permission.extra_permission";

    private PermissionsChecker mChecker;
    /**
     * False only right after a denial, so the resume that follows the permission prompt does not
     * request again while the dialog is up. That skipped resume resets the flag to true, so
     * returning from the settings screen checks again.
     */
    private boolean isRequireCheck;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity needs to be started with startActivityForResult");
        }
        setContentView(R.layout.screen_permissions);
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            // When anything is missing, the full list from the extra is requested again, including
            // names already granted; only when nothing is missing does the screen finish at once.
            if (mChecker.lacksPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        } else {
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array counts as not granted; the system delivers one when the request is
        // interrupted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.scr_permissions_help)
                .setMessage(R.string.scr_permissions_string_help_text)
                .setCancelable(false)
                .setNegativeButton(R.string.scr_permissions_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
                })
                .setPositiveButton(R.string.scr_permissions_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button leaves the screen open; on return, onResume checks again and
                        // finishes if the user granted everything in settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }).show();
    }
}

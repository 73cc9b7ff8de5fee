/*
 * Shows one device operation log record, which arrives as a serializable "bean" extra in the
 * launching intent. onCreate inflates the layout, binds the views, and fills them in: the device
 * icon, the name with a shortened device code, the start time, the status text, the spot and login
 * names, the join and sign-in counts, and the contact name and mobile. All taps go through
 * onClick, which first calls the base handler. Two rows open follow-up screens keyed by the
 * record's LogId.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.utils.TimesUtils;

public class SingleConsoleDetailActivity extends BaseActivity {

    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.statEventTitle)
    TextView statEventTitle;
    @Bind(R.id.check_spot_top_layout)
    RelativeLayout checkSpotTopLayout;
    @Bind(R.id.image_device_type)
    ImageView imageDeviceType;
    @Bind(R.id.device_name)
    TextView deviceName;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.tv_spot_name)
    TextView tvSpotName;
    @Bind(R.id.tv_login_name)
    TextView tvLoginName;
    @Bind(R.id.tv_spot_count)
    TextView tvSpotCount;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.tv_mobile)
    TextView tvMobile;
    @Bind(R.id.count)
    RelativeLayout count;
    @Bind(R.id.siginaddress)
    RelativeLayout siginaddress;
    @Bind(R.id.tv_sigin_count)
    TextView tvSiginCount;
    @Bind(R.id.sigin_count)
    RelativeLayout siginCount;
    @Bind(R.id.line)
    View line;
    @Bind(R.id.line1)
    View line1;

    /**
     * Null when the intent carries no "bean" extra. Every use below checks for that, and the
     * screen then keeps its layout defaults.
     */
    private HYSignInDeviceOperationLog hySignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_console_detail);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // content.
        ButterKnife.bind(this);
        hySignIn = (HYSignInDeviceOperationLog) getIntent().getSerializableExtra("bean");
        // The activity itself is the click listener, so these three views are dispatched by id in
        // onClick.
        siginCount.setOnClickListener(this);
        count.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        if (hySignIn != null) {
            // DeviceType 1 picks the PC icon and any other value the phone icon. Admin records use
            // the "_p" variants, so an admin record with DeviceType 1 shows icon_pc_p.
            if (!hySignIn.IsAdmin) {
                imageDeviceType.setImageResource(hySignIn.DeviceType == 1 ? R.drawable.icon_pc : R.drawable.icon_phone);
            } else {
                imageDeviceType.setImageResource(hySignIn.DeviceType == 1 ? R.drawable.icon_pc_p : R.drawable.icon_phone_p);
            }
            // Only the first six characters of EventDeviceCode are shown (a shorter code in full).
            // For example, name "Gate" and code "A1B2C3D4" give "Gate(A1B2C3)", and an empty name
            // gives just "A1B2C3".
            String code = hySignIn.EventDeviceCode.substring(0, Math.min(6, hySignIn.EventDeviceCode.length()));
            deviceName.setText(TextUtils.isEmpty(hySignIn.EventDeviceName) ? code : hySignIn.EventDeviceName + "(" + code + ")");

            // OperationStartTime is passed through TimesUtils to turn the server's date format
            // into local display text.
            tvTime.setText(TimesUtils.formatNetDate2LocalDate(hySignIn.OperationStartTime));
            tvStatus.setText(getStatus(hySignIn.Status));
            tvSpotName.setText(TextUtils.isEmpty(hySignIn.SpotName) ? "" : hySignIn.SpotName);
            tvLoginName.setText(TextUtils.isEmpty(hySignIn.LoginName) ? "" : hySignIn.LoginName);
            // Appending "" turns the int into text. Passing the bare int to setText would select
            // the overload that treats it as a string resource id.
            tvSpotCount.setText(hySignIn.JoinCount + "");
            tvSiginCount.setText(hySignIn.SignInCount + "");
            name.setText(TextUtils.isEmpty(hySignIn.Name) ? "" : hySignIn.Name);
            tvMobile.setText(TextUtils.isEmpty(hySignIn.Mobile) ? "" : hySignIn.Mobile);

            // For status 1 or 2, the participant-count row, the sign-in address row and both
            // dividers are hidden. Status 0 or 3 leaves them visible.
            if (hySignIn.Status == 1 || hySignIn.Status == 2) {
                count.setVisibility(View.GONE);
                siginaddress.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The base handler runs first for every click, before the screen-specific ids below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.count:
                // Without a record there is no LogId to pass on, so the tap does nothing.
                if (hySignIn == null) {
                    break;
                }
                Intent intent2 = new Intent(this, ConsoleEventUsersActivity.class);
                // Both follow-up screens receive the same record id under the key "logId".
                intent2.putExtra("logId", hySignIn.LogId);
                startActivity(intent2);
                break;
            case R.id.sigin_count:
                if (hySignIn == null) {
                    break;
                }
                Intent intent1 = new Intent(this, SiginLogActivity.class);
                intent1.putExtra("logId", hySignIn.LogId);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Maps status codes 0 to 9 to their localized strings, so a status of 4 becomes
     * console_device_status_4. Any other value, negative ones included, gives an empty string and
     * leaves the status label blank.
     */
    private String getStatus(int status) {
        if (status == 0) {
            return getString(R.string.console_device_status_0);
        } else if (status == 1) {
            return getString(R.string.console_device_status_1);
        } else if (status == 2) {
            return getString(R.string.console_device_status_2);
        } else if (status == 3) {
            return getString(R.string.console_device_status_3);
        } else if (status == 4) {
            return getString(R.string.console_device_status_4);
        } else if (status == 5) {
            return getString(R.string.console_device_status_5);
        } else if (status == 6) {
            return getString(R.string.console_device_status_6);
        } else if (status == 7) {
            return getString(R.string.console_device_status_7);
        } else if (status == 8) {
            return getString(R.string.console_device_status_8);
        } else if (status == 9) {
            return getString(R.string.console_device_status_9);
        } else {
            return "";
        }
    }

    /**
     * This screen has nothing to do for the inventory callback, so the override does no work.
     */
    @Override
    public void onInventory(String esc) {

    }
}

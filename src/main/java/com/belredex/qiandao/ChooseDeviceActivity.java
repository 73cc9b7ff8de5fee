/*
 * Lets the user choose devices of the current event and returns the choice to the caller as two
 * lists of names and codes. The starting selection comes from the "select_name" and "select_code"
 * extras, or an empty list when an extra is absent. ALLDeviceTask loads the event's devices in the
 * background, and bindView then builds one checkbox row per device, ticked when its code is
 * already selected. Toggling a row adds or removes its name and code together. Save returns the
 * current lists with RESULT_OK; add-all replaces them with every loaded device and returns at
 * once; back finishes without setting a result.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.api.BaseConfig;
import com.belredex.entry.HYSignInEventDevice;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceActivity extends BaseActivity {




    /**
     * These fields are filled by ButterKnife.bind in onCreate.
     */
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.tv_save)
    TextView tvSave;
    @Bind(R.id.tv_receive)
    TextView tvReceive;
    @Bind(R.id.tv_add_all)
    TextView tvAddAll;
    @Bind(R.id.ll_mian)
    LinearLayout llMian;
    /**
     * Stays null until the task stores a list, and it also stays null if loading fails.
     */
    private List<HYSignInEventDevice> deviceList;
    /**
     * Names and codes are added and removed as pairs; removal is by value and drops the first
     * equal entry.
     */
    private ArrayList<String> nameList;
    private ArrayList<String> codeList;
    MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        // Must come after setContentView so the bound views exist in the inflated layout.
        ButterKnife.bind(this);
        app = MyApp.getInstance();
        nameList = getIntent().getStringArrayListExtra("select_name");
        codeList = getIntent().getStringArrayListExtra("select_code");
        if (codeList == null) {
            codeList = new ArrayList<>();
        }
        if (nameList == null) {
            nameList = new ArrayList<>();
        }
        // Loading runs asynchronously while the listeners are set at once, so add-all does nothing
        // until the list has arrived.
        new ALLDeviceTask().execute();
        initListener();
    }

    private void initListener() {
        tvAddAll.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_add_all:
                if (deviceList != null) {
                    codeList.clear();
                    nameList.clear();
                    for (HYSignInEventDevice device : deviceList) {
                        codeList.add(device.EventDeviceCode);
                        nameList.add(device.EventDeviceName);
                    }
                    // Add-all replaces any partial choice with every device in load order, then
                    // returns both lists and closes the screen.
                    bindView();
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select_name", nameList);
                    intent.putStringArrayListExtra("select_code", codeList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // Save returns the lists as they are, unchanged selection included, always with
            // RESULT_OK.
            case R.id.tv_save:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_name", nameList);
                intent.putStringArrayListExtra("select_code", codeList);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onInventory(String uhfData) {

    }


    private class ALLDeviceTask extends AsyncTask<Void, Void, List<HYSignInEventDevice>> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(ChooseDeviceActivity.this, getResources().getString(R.string.loading), true, true, this);
        }

        @Override
        protected List<HYSignInEventDevice> doInBackground(Void... params) {
            try {
                // The list is stored in the field, and bindView reads it from there rather than
                // from the onPostExecute argument.
                deviceList = app.Api.getDievceList(app.CurrentEventId);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "ALLDeviceTask--->" + e.toString());
                return null;
            }
            return deviceList;

        }

        @Override
        protected void onPostExecute(List<HYSignInEventDevice> list) {
            // Runs after both success and failure; on failure deviceList is still null, so
            // bindView draws nothing.
            mProgressHUD.dismiss();
            bindView();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only hides the HUD and does not cancel the task, so the device list is still bound
            // when loading ends.
            mProgressHUD.dismiss();
        }

    }

    /**
     * A null or empty device list leaves the container as it was.
     */
    private void bindView() {
        if (deviceList == null || deviceList.size() == 0) {
            return;
        }
        // Rows are rebuilt from scratch each time, so calling this again does not duplicate them.
        llMian.removeAllViews();
        for (int i = 0; i < deviceList.size(); i++) {
            HYSignInEventDevice device = deviceList.get(i);
            final String EventDeviceName = device.EventDeviceName;
            final String EventDeviceCode = device.EventDeviceCode;
            View view = LayoutInflater.from(this).inflate(R.layout.choose_item, null);
            final CheckBox box = (CheckBox) view.findViewById(R.id.box);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(EventDeviceName);
            // The tick is set before the listener is attached, so restoring the selection does not
            // add duplicate entries to the lists.
            box.setChecked(codeList.contains(EventDeviceCode));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nameList.add(EventDeviceName);
                        codeList.add(EventDeviceCode);
                    } else {
                        nameList.remove(EventDeviceName);
                        codeList.remove(EventDeviceCode);
                    }
                }
            });
            // A tap anywhere on the row flips the box, which fires the listener above and updates
            // both lists.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (box.isChecked()) {
                        box.setChecked(false);
                    } else {
                        box.setChecked(true);
                    }
                }
            });
            llMian.addView(view);
        }
    }
}

/*
 * Lets the user create or edit one sign-in spot that belongs to an Event, with both passed in as
 * Intent extras; when no spot extra is given the screen runs in add mode. A ListView carries the
 * whole form: a header with the base-info fields and spot-type selector, the adapter rows for
 * choosing sign-in display fields, and in edit mode a footer with a login QR code. Every edit
 * writes straight into the shared mSpotInfo object, through checkbox listeners, date/time dialogs
 * and SpotFieldEditActivity results matched by request code. Save checks the title and sign-in
 * window, then SubmitSpotInfoTask sends mSpotInfo through the app Api off the main thread and
 * finishes with RESULT_OK on success.
 */
package com.belredex.qiandao;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belredex.adapter.EditSpotInfoAdapter;
import com.belredex.entry.Event;
import com.belredex.entry.JoinField;
import com.belredex.entry.ResultMessage;
import com.belredex.entry.Spot;
import com.belredex.utils.Base64;
import com.belredex.utils.NumberPickerUtils;
import com.belredex.utils.TimesUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Every registration below passes this as the click listener, so all clicks funnel into onClick;
 * activityType is 1 for edit and is set to 0 in onCreate when no spot extra arrives.
 */
public class EditSpotActivity extends BaseActivity {

    //编辑还是添加活动
    private int activityType = 1;

    /**
     * Sends mSpotInfo to the server in the background and returns null on success or the server's
     * error text, which onPostExecute uses to pick between staying on screen and finishing.
     */
    private class SubmitSpotInfoTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress text depends on the mode: 0 shows the adding message, any other value
            // the editing one.
            String msg = "";
            if (activityType == 0) {
                msg = getString(R.string.being_added);
            } else {
                msg = getString(R.string.being_edit);
            }
            // Passing false keeps a touch outside the dialog from closing it, so it stays up until
            // onPostExecute calls closeProgressDialog.
            showProgressDialog(false, msg);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Stays null unless the server reports an error, so a null result means success to
            // onPostExecute.
            String msg = null;
            // The adapter holds the user's current display-field choice, so it must be copied into
            // the spot before it is sent, or the server would get the value from when the screen
            // opened.
            mSpotInfo.SignInDisplayFieldName = mSpotAdapter.getSignInDisplayFieldName();
            // Add mode (0) and edit mode (1) both send the spot through the same Api.editSpot
            // call; only a non-null error in the ResultMessage is passed back.
            if (activityType == 1) {
                ResultMessage rm = MyApp.getInstance().Api.editSpot(mSpotInfo);    //编辑
                if (rm.error != null) {
                    return rm.error;
                }
            } else if (activityType == 0) {
                ResultMessage rm = MyApp.getInstance().Api.editSpot(mSpotInfo);    //添加
                if (rm.error != null) {
                    return rm.error;
                }
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            closeProgressDialog();
            // TextUtils.isEmpty counts null as empty, so the null returned on success lands in the
            // else branch.
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(EditSpotActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {
                String msg = "";
                if (activityType == 1) {
                    msg = getString(R.string.success_eit);
                } else {
                    msg = getString(R.string.success_add);
                }
                Toast.makeText(EditSpotActivity.this, msg, Toast.LENGTH_SHORT).show();
                // The caller sees RESULT_OK only here; leaving any other way (back button, failed
                // save) gives it no success result.
                setResult(RESULT_OK);    //编辑或者添加成功以后，返回结果
                finish();
            }
        }
    }

    /**
     * Fixed type label shown instead of the selector buttons once the spot already has an id.
     */
    TextView tvSpotType;
    private Spot mSpotInfo;
    private TextView saveSpotInfo;
    private EditSpotInfoAdapter mSpotAdapter;
    private Event mEvent;
    private TextView spotName;
    private TextView spotTime;
    private TextView spotId;
    private TextView spotAddress;
    private TextView spotPass;
    private TextView spotEndTime;
    private Button spotResgister;
    private Button spotCount;
    private Button spotPickUp;
    private Button spotRoom;
    private RelativeLayout pickuRoom;
    private RelativeLayout pickupPassRa;
    private RelativeLayout registerPassRa;
    private RelativeLayout countPassRa;
    private View lineCount;
    private RelativeLayout spotPrintRelative;
    private RelativeLayout relaId;
    private RelativeLayout spotNameRelative;
    private RelativeLayout spotTimeRelative;
    private TextView spotStartTime;
    private RelativeLayout spotStartTimeRelative;
    private RelativeLayout spotEndTimeRelative;
    private RelativeLayout spotAddressRelative;
    private RelativeLayout spotPassRelative;
    private RelativeLayout siginerVisibility;

    //头   显示基本信息和签到显示
    public View rl_tab_layout;
    public View rl_sign_display_tab_layout;
    private TextView spotTypeName;
    public View ll_base_info_pannel;
    private CheckBox spotSiginer;
    private CheckBox spotSiginerUsers;
    private CheckBox audioCheckBox;
    private CheckBox signPadCheckBox;
    private TextView tvAudio;
    //底   显示二维码
    public View rl_foot_info_tab_layout;
    public View ll_spot_login_qrcode_pannel;

    private ListView spotList;
    public ImageView iv_baseinfo_header_plats_menu;
    public ImageView iv_signdisplay_header_plats_menu;
    public ImageView iv_foot_plats_menu;

    /**
     * Join fields of the event, handed to the adapter as the choices for the sign-in display.
     */
    private List<JoinField> Fields;
    /**
     * Default display template for a new spot; the two strings name the same three fields in the
     * same order, one as labels and one as field keys.
     */
    private String newSpotDisplay = "{姓名}{公司}{职位}";
    private String newSpotDisplayFiledName = "{RealName}{Company}{PosStatusEx}";
    private RelativeLayout signPadRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_spot_info_layout);
        // The Event extra is required: mEvent.Fields is read on the next lines without a null
        // check.
        mEvent = (Event) getIntent().getSerializableExtra("Event");
        mSpotInfo = (Spot) getIntent().getSerializableExtra("spotInfo");
        Fields = mEvent.Fields;


        saveSpotInfo = (TextView) findViewById(R.id.save_spot_info);
        saveSpotInfo.setOnClickListener(this);
        TextView activityNameView = (TextView) findViewById(R.id.activity_name);

        spotList = (ListView) findViewById(R.id.spot_list);

        TextView backTextview = (TextView) findViewById(R.id.img_back);
        backTextview.setOnClickListener(this);

        // No spot extra means add mode: a new Spot gets the event id, the default display
        // template, a fixed default password and the current time as SignInTime.
        if (mSpotInfo == null) {
            activityType = 0;
            mSpotInfo = new Spot();
            mSpotInfo.EventId = mEvent.EventId;
            mSpotInfo.SignInDisplay = newSpotDisplay;
            mSpotInfo.SignInDisplayFieldName = newSpotDisplayFiledName;
            mSpotInfo.Password = "12345678";
            mSpotInfo.SignInTimeMillisecond = System.currentTimeMillis();
            // SignInTime is kept both as milliseconds and as text formatted from them by
            // TimesUtils.
            mSpotInfo.SignInTime = TimesUtils.formatMillis2LocalTime(mSpotInfo.SignInTimeMillisecond);

            activityNameView.setText(getString(R.string.spot_manager_title_adddesc));
            // The header must be built before the adapter is created and set, since it finds and
            // binds every form view.
            addListHeader();

        } else {

            // Built first here too, because the visibility calls below use views that
            // findHeaderView looks up.
            addListHeader();

            //如果是机场接机和客房 隐藏签到和签到预登记
            if (mSpotInfo.SpotType == SPOT_TYPE_PICKUP || mSpotInfo.SpotType == SPOT_TYPE_ROOM) {
                // Pickup and room spots hide the register and count choices and show only the row
                // of their own type; other types hide the pickup and room rows instead.
                countPassRa.setVisibility(View.GONE);
                registerPassRa.setVisibility(View.GONE);
                lineCount.setVisibility(View.GONE);
                pickupPassRa.setVisibility(
                        mSpotInfo.SpotType == SPOT_TYPE_PICKUP ? View.VISIBLE : View.GONE);
                pickuRoom.setVisibility(
                        mSpotInfo.SpotType == SPOT_TYPE_ROOM ? View.VISIBLE : View.GONE);

            } else {
                pickupPassRa.setVisibility(View.GONE);
                pickuRoom.setVisibility(View.GONE);
            }
        }
        // The adapter gets the spot's current field-name string so it can show which fields are
        // already chosen.
        mSpotAdapter = new EditSpotInfoAdapter(EditSpotActivity.this, Fields,
                mSpotInfo.SignInDisplayFieldName);
        // Only edit mode gets the QR footer, since the footer encodes the spot's LoginId and
        // Password.
        if (activityType != 0) {
            addListFooter();
        }
        // The adapter is set after the header and footer are added; on older Android releases
        // ListView only accepts them before setAdapter.
        spotList.setAdapter(mSpotAdapter);
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click before the ids below are matched.
        super.onClick(v);
        switch (v.getId()) {
            // The count row and the count button select the same type; pickup and register below
            // use the same pairing.
            case R.id.count_pass_la:
            case R.id.spot_count:
                switchSpot(SPOT_TYPE_COUNT);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.pickup_pass_la:
            case R.id.spot_pickup:
                switchSpot(SPOT_TYPE_PICKUP);
                break;

            case R.id.register_pass_la:
            case R.id.spot_register:
                switchSpot(SPOT_TYPE_TEGISTER);
                break;

            case R.id.rela_id:
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the login id as displayed, trimmed, to the clipboard.
                cmb.setText(spotId.getText().toString().trim());
                Toast.makeText(EditSpotActivity.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                break;
            // Expands or collapses the QR panel in the footer and swaps the arrow icon to match.
            case R.id.rl_foot_info_tab_layout:
                if (ll_spot_login_qrcode_pannel.getVisibility() == View.GONE) {
                    ll_spot_login_qrcode_pannel.setVisibility(View.VISIBLE);
                    iv_foot_plats_menu.setImageResource(R.drawable.ssdk_recomm_plats_less);
                } else {
                    ll_spot_login_qrcode_pannel.setVisibility(View.GONE);
                    iv_foot_plats_menu.setImageResource(R.drawable.ssdk_recomm_plats_more);
                }
                break;
            case R.id.rl_sign_display_tab_layout:
                // The hide flag lives in the adapter; notifyDataSetChanged redraws the rows, and
                // the icon is then chosen from the new flag.
                mSpotAdapter.setHide(!mSpotAdapter.getHide());
                mSpotAdapter.notifyDataSetChanged();
                if (mSpotAdapter.getHide()) {
                    iv_signdisplay_header_plats_menu.setImageResource(R.drawable.ssdk_recomm_plats_more);
                } else {
                    iv_signdisplay_header_plats_menu.setImageResource(R.drawable.ssdk_recomm_plats_less);
                }
                break;
            // Same expand/collapse toggle as the footer, applied to the base-info panel in the
            // header.
            case R.id.rl_tab_layout:
                if (ll_base_info_pannel.getVisibility() == View.GONE) {
                    ll_base_info_pannel.setVisibility(View.VISIBLE);
                    iv_baseinfo_header_plats_menu.setImageResource(R.drawable.ssdk_recomm_plats_less);
                } else {
                    ll_base_info_pannel.setVisibility(View.GONE);
                    iv_baseinfo_header_plats_menu.setImageResource(R.drawable.ssdk_recomm_plats_more);
                }
                break;
            // Title, start time and end time must be non-empty before saving; each missing one
            // shows its own message and stops the save.
            case R.id.save_spot_info:
                //检查一下关键信息
                if (TextUtils.isEmpty(mSpotInfo.Title)) {
                    Toast.makeText(EditSpotActivity.this, R.string.sngin_not_emp, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mSpotInfo.SignInStartTime)) {
                    Toast.makeText(EditSpotActivity.this, R.string.check_not_emp_start, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mSpotInfo.SignInEndTime)) {
                    Toast.makeText(EditSpotActivity.this, R.string.check_not_emp_end, Toast.LENGTH_LONG).show();
                    return;
                }
                // A fresh task is made on each press because an AsyncTask instance may only be
                // executed once.
                new SubmitSpotInfoTask().execute();
                break;
            // Opens the shared field editor; request code 200 tells onActivityResult to store the
            // returned text as the address.
            case R.id.spot_address:
            case R.id.spot_address_relative:
                Intent intentAddress = new Intent(this, SpotFieldEditActivity.class);
                intentAddress.putExtra("field_value", spotAddress.getText().toString());
                intentAddress.putExtra("field_key", getString(R.string.SignIn_Adress));
                startActivityForResult(intentAddress, 200);
                break;
            // Builds a new date/time dialog each time; the pickers are not set from the stored end
            // time, so they open at their default date and time.
            case R.id.spot_end_time_relative:
                final Dialog dialogEnd = new Dialog(EditSpotActivity.this, R.style.Dialog_time);
                final View lMyView1 = LayoutInflater.from(this).inflate(
                        R.layout.data_time_dialog, null);
                final DatePicker datapicker = (DatePicker) lMyView1
                        .findViewById(R.id.data);
                final TimePicker timePicker = (TimePicker) lMyView1
                        .findViewById(R.id.time);

                NumberPickerUtils.resizePikcer(datapicker);
                NumberPickerUtils.resizePikcer(timePicker);

                Button okBtn=(Button)lMyView1.findViewById(R.id.ok_btn);
                timePicker.setIs24HourView(true);
                // The minimum width is in pixels, keeping the dialog from shrinking to the
                // pickers' wrapped width.
                lMyView1.setMinimumWidth(900);
                dialogEnd.setContentView(lMyView1);
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The value is written only on OK; closing the dialog any other way leaves
                        // both the label and mSpotInfo unchanged.
                        String timeStr = getTime(datapicker,
                                timePicker);
                        spotEndTime.setText(timeStr);
                        mSpotInfo.SignInEndTime = timeStr;
                        dialogEnd.dismiss();
                    }
                });
                dialogEnd.show();
                break;
            // Request code 100 routes the edited text back to the title.
            case R.id.spot_name:
            case R.id.spot_name_relative:
                Intent intentName = new Intent(this, SpotFieldEditActivity.class);
                intentName.putExtra("field_value", spotName.getText().toString());
                intentName.putExtra("field_key", getString(R.string.Sign_Spot_Name));
                startActivityForResult(intentName, 100);
                break;
            // Request code 300 routes the edited text back to the password.
            case R.id.spot_pass:
            case R.id.spot_pass_relative:
                Intent intentPass = new Intent(this, SpotFieldEditActivity.class);
                intentPass.putExtra("field_value", spotPass.getText().toString());
                intentPass.putExtra("field_key", getString(R.string.SignIn_Password));
                startActivityForResult(intentPass, 300);
                break;
            // The print settings screen gets the spot as an extra and is started without a result,
            // so nothing from it is read back here.
            case R.id.spot_print_relative:
                Intent intentPrint = new Intent(this, PrintSettingActivity.class);
                intentPrint.putExtra("mSpotInfo", mSpotInfo);
                startActivity(intentPrint);
                break;
            // Unlike the other types, room is selected only from its button; no row id maps to it
            // here.
            case R.id.spot_room:
                switchSpot(SPOT_TYPE_ROOM);
                break;
            // Same dialog as the end-time case, but OK writes SignInStartTime.
            case R.id.spot_start_time_relative:
                final Dialog dialogStart = new Dialog(EditSpotActivity.this, R.style.Dialog_time);
                final View lMyView2 = LayoutInflater.from(this).inflate(
                        R.layout.data_time_dialog, null);
                final DatePicker datapickerStart = (DatePicker) lMyView2
                        .findViewById(R.id.data);
                final TimePicker timePickerStart = (TimePicker) lMyView2
                        .findViewById(R.id.time);

                NumberPickerUtils.resizePikcer(datapickerStart);
                NumberPickerUtils.resizePikcer(timePickerStart);

                Button okBtn2=(Button)lMyView2.findViewById(R.id.ok_btn);
                timePickerStart.setIs24HourView(true);
                lMyView2.setMinimumWidth(900);
                dialogStart.setContentView(lMyView2);
                okBtn2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String timeStr = getTime(datapickerStart,
                                timePickerStart);
                        spotStartTime.setText(timeStr);
                        mSpotInfo.SignInStartTime = timeStr;
                        dialogStart.dismiss();
                    }
                });
                dialogStart.show();
                break;
            // Same dialog again for SignInTime, which the save check does not require.
            case R.id.spot_time_relative:
                final Dialog dialogTime = new Dialog(EditSpotActivity.this, R.style.Dialog_time);
                final View lMyView = LayoutInflater.from(this).inflate(
                        R.layout.data_time_dialog, null);
                final DatePicker datapickerTime = (DatePicker) lMyView
                        .findViewById(R.id.data);
                final TimePicker timePickerTime = (TimePicker) lMyView
                        .findViewById(R.id.time);
                Button okBtnTime=(Button)lMyView.findViewById(R.id.ok_btn);
                NumberPickerUtils.resizePikcer(datapickerTime);
                NumberPickerUtils.resizePikcer(timePickerTime);

                timePickerTime.setIs24HourView(true);
                lMyView.setMinimumWidth(900);
                dialogTime.setContentView(lMyView);
                okBtnTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Output uses the space-separated form from getTime, the same form
                        // bindView shows for server times.
                        String timeStr = getTime(datapickerTime, timePickerTime);
                        Log.d("CCCCCC", "timeStr=" + timeStr);
                        spotTime.setText(timeStr);
                        mSpotInfo.SignInTime = timeStr;
                        dialogTime.dismiss();
                    }
                });
                dialogTime.show();
                break;

            default:
                break;
        }
    }

    /**
     * Sets the spot type on the model, then brings the four type buttons and the header label in
     * line with it: only the matching button is selected and gets the selected background.
     */
    private void switchSpot(int spotType) {
        mSpotInfo.SpotType = spotType;
        spotResgister.setSelected(spotType == SPOT_TYPE_TEGISTER);
        spotCount.setSelected(spotType == SPOT_TYPE_COUNT);
        spotPickUp.setSelected(spotType == SPOT_TYPE_PICKUP);
        spotRoom.setSelected(spotType == SPOT_TYPE_ROOM);
        spotResgister.setBackgroundResource(
                spotType == SPOT_TYPE_TEGISTER ? R.drawable.all_checkbox_sel
                        : R.drawable.all_checkbox);
        spotCount.setBackgroundResource(
                spotType == SPOT_TYPE_COUNT ? R.drawable.all_checkbox_sel
                        : R.drawable.all_checkbox);
        spotPickUp.setBackgroundResource(
                spotType == SPOT_TYPE_PICKUP ? R.drawable.all_checkbox_sel
                        : R.drawable.all_checkbox);
        spotRoom.setBackgroundResource(
                spotType == SPOT_TYPE_ROOM ? R.drawable.all_checkbox_sel
                        : R.drawable.all_checkbox);
        // Picks the label by type, e.g. 5 gives the pickup label and 6 the room label; count (4)
        // or any other value falls through to the sign-in label.
        spotTypeName.setText(getString(spotType == SPOT_TYPE_TEGISTER ? R.string.Main_Spot :
                spotType == SPOT_TYPE_PICKUP ? R.string.AirportPickUp_Spot
                        : spotType == SPOT_TYPE_ROOM ? R.string.Room_Spot : R.string.Sign_Spot));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the result code the field editor returns for a saved value; cancels and any
        // other code are ignored, and data is read without a null check.
        if (resultCode == 1000) {
            // The request code picks which field the returned text goes to: 100 title, 200
            // address, 300 password.
            String fieldValue = data.getStringExtra("field_value");
            if (requestCode == 100) {
                spotName.setText(fieldValue);
                mSpotInfo.Title = fieldValue;
            } else if (requestCode == 200) {
                spotAddress.setText(fieldValue);
                mSpotInfo.Address = fieldValue;
            } else if (requestCode == 300) {
                spotPass.setText(fieldValue);
                mSpotInfo.Password = fieldValue;
            }
        }
    }

    /**
     * Builds "year-month-day hour:minute:00" from the two pickers, padding month, hour and minute
     * to two digits but not the day; e.g. month index 2, day 5, 9:07 gives "-03-5 09:07:00" after
     * the year.
     */
    private String getTime(DatePicker pickerDataTime, TimePicker timePicker) {
        StringBuilder strBuilder = new StringBuilder();
        int i1 = pickerDataTime.getYear();
        strBuilder.append(i1 + "-");
        String data = "";
        // DatePicker months are 0-based, so 1 is added before padding.
        int month = pickerDataTime.getMonth() + 1;
        if (month < 10) {
            data = "0" + month;
        } else {
            data = month + "";
        }
        int day = pickerDataTime.getDayOfMonth();
        // The day is joined as is, so days below 10 stay one digit.
        data = data + "-" + day;
        strBuilder.append(data);
        strBuilder.append(" ");
        int hour = timePicker.getCurrentHour();
        String timeStr = "";
        if (hour < 10) {
            timeStr = "0" + hour + ":";
        } else {
            timeStr = "" + hour + ":";
        }
        // Seconds are always written as 00, since the TimePicker has no seconds.
        int minute = timePicker.getCurrentMinute();
        if (minute < 10) {
            timeStr = timeStr + "0" + minute + ":00";
        } else {
            timeStr = timeStr + minute + ":00";
        }
        strBuilder.append(timeStr);
        return strBuilder.toString();
    }

    /**
     * Same fields as getTime, but joined with "T" and ended with milliseconds and a +08:00 offset,
     * e.g. 9:07 gives "T09:07:00.000+08:00" after the date.
     */
    private String creatrTime(DatePicker pickerDataTime, TimePicker timePicker) {
        StringBuilder strBuilder = new StringBuilder();
        int i1 = pickerDataTime.getYear();
        strBuilder.append(i1 + "-");
        String data = "";
        int month = pickerDataTime.getMonth() + 1;
        if (month < 10) {
            data = "0" + month;
        } else {
            data = month + "";
        }
        int day = pickerDataTime.getDayOfMonth();
        data = data + "-" + day;
        strBuilder.append(data);
        strBuilder.append("T");
        int hour = timePicker.getCurrentHour();
        String timeStr = "";
        if (hour < 10) {
            timeStr = "0" + hour + ":";
        } else {
            timeStr = "" + hour + ":";
        }
        int minute = timePicker.getCurrentMinute();
        if (minute < 10) {
            timeStr = timeStr + "0" + minute + ":00.000+08:00";
        } else {
            timeStr = timeStr + minute + ":00.000+08:00";
        }
        strBuilder.append(timeStr);
        return strBuilder.toString();
    }

    /**
     * 插入头部视图
     */
    private void addListHeader() {
        // Inflated without a parent; it is attached to the list by addHeaderView below.
        View signHead = LayoutInflater.from(this).inflate(
                R.layout.edit_spot_list_header_item, null);
        // Views must be found before bindView fills them, and the checkbox listeners are attached
        // in findHeaderView before bindView sets their states.
        findHeaderView(signHead);
        bindView();
        spotList.addHeaderView(signHead);
    }

    /**
     * 查找头部控件
     *
     * @param view 头部视图
     */
    private void findHeaderView(View view) {
//头部视图 显示基本信息和签到显示
        rl_tab_layout = view.findViewById(R.id.rl_tab_layout);
        // The header's tab rows route to the toggles in onClick.
        rl_tab_layout.setOnClickListener(this);
        ll_base_info_pannel = view.findViewById(R.id.ll_base_info_pannel);
        rl_sign_display_tab_layout = view
                .findViewById(R.id.rl_sign_display_tab_layout);
        rl_sign_display_tab_layout.setOnClickListener(this);
        iv_signdisplay_header_plats_menu = (ImageView) view
                .findViewById(R.id.iv_signdisplay_header_plats_menu);

        iv_baseinfo_header_plats_menu = (ImageView) view
                .findViewById(R.id.iv_baseinfo_header_plats_menu);

        lineCount = view.findViewById(R.id.line_count);
        spotId = (TextView) view.findViewById(R.id.spot_id);
        spotName = (TextView) view.findViewById(R.id.spot_name);
        spotTime = (TextView) view.findViewById(R.id.spot_time);
        spotStartTime = (TextView) view.findViewById(R.id.spot_start_time);
        spotEndTime = (TextView) view.findViewById(R.id.spot_end_time);
        spotTypeName = (TextView) view.findViewById(R.id.spot_type);
        spotAddress = (TextView) view.findViewById(R.id.spot_address);
        spotPass = (TextView) view.findViewById(R.id.spot_pass);
        // Two type views exist: the selector buttons for a spot without an id and this fixed label
        // for one that has one.
        rlSpotTypeLable = (RelativeLayout) view.findViewById(R.id.rl_spot_type_lable);
        tvSpotType = (TextView) view.findViewById(R.id.tv_spot_type);
        llSelectSpotType = (LinearLayout) view.findViewById(R.id.ll_select_spot_type);
        spotSiginer = (CheckBox) view.findViewById(R.id.spot_siginer);
        spotSiginerUsers = (CheckBox) view.findViewById(R.id.spot_siginer_users);
        spotResgister = (Button) view.findViewById(R.id.spot_register);
        spotCount = (Button) view.findViewById(R.id.spot_count);
        spotRoom = (Button) view.findViewById(R.id.spot_room);
        relaId = (RelativeLayout) view.findViewById(R.id.rela_id);
        spotNameRelative = (RelativeLayout) view
                .findViewById(R.id.spot_name_relative);
        spotTimeRelative = (RelativeLayout) view
                .findViewById(R.id.spot_time_relative);
        spotStartTimeRelative = (RelativeLayout) view
                .findViewById(R.id.spot_start_time_relative);
        spotEndTimeRelative = (RelativeLayout) view
                .findViewById(R.id.spot_end_time_relative);
        spotAddressRelative = (RelativeLayout) view
                .findViewById(R.id.spot_address_relative);
        spotPassRelative = (RelativeLayout) view
                .findViewById(R.id.spot_pass_relative);
        pickuRoom = (RelativeLayout) view.findViewById(R.id.pickup_room);

        siginerVisibility = (RelativeLayout) view.findViewById(R.id.siginer_visibility_la);

        // The print row is hidden in both branches; only a SpotAction of 3 or more also gets the
        // click handler.
        if (mSpotInfo.SpotAction >= 3) {
            spotPrintRelative = (RelativeLayout) view
                    .findViewById(R.id.spot_print_relative);
            spotPrintRelative.setOnClickListener(this);
            spotPrintRelative.setVisibility(View.GONE);
        } else {
            spotPrintRelative = (RelativeLayout) view
                    .findViewById(R.id.spot_print_relative);
            spotPrintRelative.setVisibility(View.GONE);
        }

        registerPassRa = (RelativeLayout) view.findViewById(R.id.register_pass_la);
        countPassRa = (RelativeLayout) view.findViewById(R.id.count_pass_la);
        pickupPassRa = (RelativeLayout) view.findViewById(R.id.pickup_pass_la);

        relaId.setOnClickListener(this);
        pickupPassRa.setOnClickListener(this);
        countPassRa.setOnClickListener(this);
        registerPassRa.setOnClickListener(this);
        // A positive SpotId means the spot already exists on the server, so its type is shown as a
        // label and cannot be changed here.
        if (mSpotInfo.SpotId > 0) {
            llSelectSpotType.setVisibility(View.GONE);
            rlSpotTypeLable.setVisibility(View.VISIBLE);
        } else {
            llSelectSpotType.setVisibility(View.VISIBLE);
            rlSpotTypeLable.setVisibility(View.GONE);
        }
        spotName.setOnClickListener(this);
        spotAddress.setOnClickListener(this);
        spotPass.setOnClickListener(this);
        spotResgister.setOnClickListener(this);
        spotCount.setOnClickListener(this);
        spotNameRelative.setOnClickListener(this);
        spotTimeRelative.setOnClickListener(this);
        spotStartTimeRelative.setOnClickListener(this);
        spotEndTimeRelative.setOnClickListener(this);
        spotAddressRelative.setOnClickListener(this);
        spotPassRelative.setOnClickListener(this);
        spotRoom.setOnClickListener(this);
        spotPickUp = (Button) view.findViewById(R.id.spot_pickup);
        spotPickUp.setOnClickListener(this);
        // Each checkbox writes its state straight into the matching flag on mSpotInfo, which the
        // save task then sends.
        spotSiginer
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (buttonView == spotSiginer) {
                            mSpotInfo.SpotUserLoginHideMobileMiddle4 = isChecked;
                        }
                    }
                });
        spotSiginerUsers
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (buttonView == spotSiginerUsers) {
                        mSpotInfo.IsShowJoinList = isChecked;
                    }
                });

        // Voice broadcast on/off is kept here; the detailed voice settings open on a separate
        // screen from tvAudio.
        audioCheckBox = view.findViewById(R.id.cbAudio);
        audioCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView == audioCheckBox) {
                mSpotInfo.EnableVoiceBroadcast = isChecked;
            }
        });

        // Starts the voice settings screen with the spot as an extra and without a result.
        tvAudio = view.findViewById(R.id.tvAudio);
        tvAudio.setOnClickListener(v -> {
            Intent intent = new Intent(this, VoiceSettingActivity.class);
            intent.putExtra("mSpotInfo",mSpotInfo);
            startActivity(intent);
        });

        // Whether the sign-pad row shows is decided once, from the type at header build;
        // switchSpot does not change it.
        signPadRelative = view.findViewById(R.id.rlSignPad);
        //签到点是签到预登记时，才显示
        if (mSpotInfo != null && mSpotInfo.SpotType == SPOT_TYPE_TEGISTER) {
            signPadRelative.setVisibility(View.VISIBLE);
        }else {
            signPadRelative.setVisibility(View.GONE);
        }

        signPadCheckBox = view.findViewById(R.id.cbSignPad);
        signPadCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView == signPadCheckBox) {
                mSpotInfo.MobileEnableSignature = isChecked;
            }
        });
    }

    /**
     * Copies mSpotInfo into the header views and fills in default start and end times when they
     * are unset.
     */
    private void bindView() {
        // These setChecked calls fire the listeners attached in findHeaderView, which write the
        // same values back into mSpotInfo.
        spotSiginer.setChecked(mSpotInfo.SpotUserLoginHideMobileMiddle4);
        spotSiginerUsers.setChecked(mSpotInfo.IsShowJoinList);
        audioCheckBox.setChecked(mSpotInfo.EnableVoiceBroadcast);
        signPadCheckBox.setChecked(mSpotInfo.MobileEnableSignature);
        // The login id row is hidden when LoginId is empty, so the copy action cannot be reached
        // then.
        if (!TextUtils.isEmpty(mSpotInfo.LoginId)) {
            relaId.setVisibility(View.VISIBLE);
            spotId.setText(mSpotInfo.LoginId);
        } else {
            relaId.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mSpotInfo.Title)) {
            spotName.setText(mSpotInfo.Title);
        }

        if (!TextUtils.isEmpty(mSpotInfo.SignInTime)) {
            spotTime.setText(mSpotInfo.SignInTime);
        }
        // A time counts as set only if it is non-empty and does not start with the placeholder
        // prefix checked here; the next lines turn the server form into the display form.
        if (!TextUtils.isEmpty(mSpotInfo.SignInStartTime)
                && !mSpotInfo.SignInStartTime.startsWith("0001-01-01")) {
            // E.g. "...T10:00:00+08:00" becomes "... 10:00:00"; a fractional-seconds part, if
            // present, is left in place.
            mSpotInfo.SignInStartTime = mSpotInfo.SignInStartTime.replace("T",
                    " ");
            mSpotInfo.SignInStartTime = mSpotInfo.SignInStartTime.replace(
                    "+08:00", "");
            spotStartTime.setText(mSpotInfo.SignInStartTime);
        } else {
            // Fallback: the start time becomes the current local time, formatted to match the
            // display form.
            Calendar c = Calendar.getInstance();
            String temp;
            temp = c.get(Calendar.YEAR) + "-";
            // Calendar.MONTH is 0-based, so a value below 9 means a displayed month below 10,
            // which needs a leading zero; e.g. 8 gives "09" and 9 gives "10".
            if (c.get(Calendar.MONTH) < 9) {
                temp = temp + ("0" + (c.get(Calendar.MONTH) + 1));
            } else {
                temp = temp + (c.get(Calendar.MONTH) + 1);
            }
            if (c.get(Calendar.DAY_OF_MONTH) < 10) {
                temp = temp + "-" + ("0" + (c.get(Calendar.DAY_OF_MONTH)));
            } else {
                temp = temp + "-" + (c.get(Calendar.DAY_OF_MONTH));
            }
            // Begins with the space that separates date and time; unlike getTime, the real seconds
            // are kept.
            String time = " ";
            if (c.get(Calendar.HOUR_OF_DAY) < 10) {
                time = time + ("0" + c.get(Calendar.HOUR_OF_DAY)) + ":";
            } else {
                time = time + c.get(Calendar.HOUR_OF_DAY) + ":";
            }
            if (c.get(Calendar.MINUTE) < 10) {
                time = time + ("0" + c.get(Calendar.MINUTE)) + ":";
            } else {
                time = time + c.get(Calendar.MINUTE) + ":";
            }
            if (c.get(Calendar.SECOND) < 10) {
                time = time + ("0" + c.get(Calendar.SECOND));
            } else {
                time = time + c.get(Calendar.SECOND);
            }
            // The default is written into the model as well as the view, so the save check for an
            // empty start time passes unless the user clears it elsewhere.
            mSpotInfo.SignInStartTime = temp + time;
            spotStartTime.setText(mSpotInfo.SignInStartTime);
        }
        // Same normalize-or-default logic as for the start time, applied to the end time.
        if (!TextUtils.isEmpty(mSpotInfo.SignInEndTime)
                && !mSpotInfo.SignInEndTime.startsWith("0001-01-01")) {
            mSpotInfo.SignInEndTime = mSpotInfo.SignInEndTime.replace("T", " ");
            mSpotInfo.SignInEndTime = mSpotInfo.SignInEndTime.replace("+08:00",
                    "");
            spotEndTime.setText(mSpotInfo.SignInEndTime);
        } else {
            Calendar c = Calendar.getInstance();
            String temp;
            temp = c.get(Calendar.YEAR) + "-";
            if (c.get(Calendar.MONTH) < 9) {
                temp = temp + ("0" + (c.get(Calendar.MONTH) + 1));
            } else {
                temp = temp + (c.get(Calendar.MONTH) + 1);
            }
            if (c.get(Calendar.DAY_OF_MONTH) < 10) {
                temp = temp + "-" + ("0" + (c.get(Calendar.DAY_OF_MONTH)));
            } else {
                temp = temp + "-" + (c.get(Calendar.DAY_OF_MONTH));
            }
            String time = " ";
            if (c.get(Calendar.HOUR_OF_DAY) < 10) {
                time = time + ("0" + c.get(Calendar.HOUR_OF_DAY)) + ":";
            } else {
                time = time + c.get(Calendar.HOUR_OF_DAY) + ":";
            }
            if (c.get(Calendar.MINUTE) < 10) {
                time = time + ("0" + c.get(Calendar.MINUTE)) + ":";
            } else {
                time = time + c.get(Calendar.MINUTE) + ":";
            }
            if (c.get(Calendar.SECOND) < 10) {
                time = time + ("0" + c.get(Calendar.SECOND));
            } else {
                time = time + c.get(Calendar.SECOND);
            }
            mSpotInfo.SignInEndTime = temp + time;
            spotEndTime.setText(mSpotInfo.SignInEndTime);
        }
        if (!TextUtils.isEmpty(mSpotInfo.Address)) {
            spotAddress.setText(mSpotInfo.Address);
        }
        if (!TextUtils.isEmpty(mSpotInfo.Password)) {
            spotPass.setText(mSpotInfo.Password);
        }

        // Only the four known types are matched; any other value leaves every button unselected
        // and the labels at their layout text.
        if (mSpotInfo.SpotType == SPOT_TYPE_TEGISTER) {
            spotTypeName.setText(getString(R.string.Main_Spot));
            tvSpotType.setText(getString(R.string.Main_Spot));
            spotResgister.setSelected(true);
            spotCount.setSelected(false);
            spotPickUp.setSelected(false);
            spotRoom.setSelected(false);
            spotResgister.setBackgroundResource(R.drawable.all_checkbox_sel);
        } else if(mSpotInfo.SpotType == SPOT_TYPE_COUNT){
            spotTypeName.setText(getString(R.string.Sign_Spot));
            tvSpotType.setText(getString(R.string.Sign_Spot));
            spotResgister.setSelected(false);
            spotCount.setSelected(true);
            spotPickUp.setSelected(false);
            spotRoom.setSelected(false);
            spotCount.setBackgroundResource(R.drawable.all_checkbox_sel);
        } else if (mSpotInfo.SpotType == SPOT_TYPE_PICKUP) {
            spotTypeName.setText(getString(R.string.AirportPickUp_Spot));
            tvSpotType.setText(getString(R.string.AirportPickUp_Spot));
            spotResgister.setSelected(false);
            spotCount.setSelected(false);
            spotRoom.setSelected(false);
            spotPickUp.setSelected(true);
            spotPickUp.setBackgroundResource(R.drawable.all_checkbox_sel);
        } else if (mSpotInfo.SpotType == SPOT_TYPE_ROOM) {
            spotTypeName.setText(getString(R.string.Room_Spot));
            tvSpotType.setText(getString(R.string.Room_Spot));
            spotResgister.setSelected(false);
            spotCount.setSelected(false);
            spotPickUp.setSelected(false);
            spotRoom.setSelected(true);
            spotRoom.setBackgroundResource(R.drawable.all_checkbox_sel);
        }
    }

    /**
     * Encodes the text as a 500 by 500 QR matrix and turns it into a bitmap, or returns null if
     * encoding fails.
     */
    private Bitmap generateQRCode(String data) {
        QRCodeWriter writer = null;
        Bitmap mBitmap=null;
        try {
            writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, 500, 500);
            mBitmap=bitMatrix2Bitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * Turns each set module into a black pixel and each clear one into white, filling a row-major
     * array with stride w.
     */
    private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w=matrix.getWidth();
        int h=matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                // i is the column and j the row, so a pixel lands at i + j*w; e.g. with w = 500,
                // (3, 2) goes to index 1003.
                rawData[i + (j * w)] = color;
            }
        }
        // RGB_565 has no alpha channel, which is enough for a black-and-white image and uses half
        // the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 插入底部二维码
     */
    private void addListFooter() {
        // Builds the collapsible footer that shows the spot's login QR code.
        View footerView = null;
        ImageView footImg = null;
        footerView = LayoutInflater.from(this).inflate(
                R.layout.edit_spot_list_footview_item, null);
        footImg = (ImageView) footerView.findViewById(R.id.code_image);
        View footTabLayout = footerView
                .findViewById(R.id.rl_foot_info_tab_layout);
        ll_spot_login_qrcode_pannel = footerView
                .findViewById(R.id.ll_spot_login_qrcode_pannel);
        footTabLayout.setOnClickListener(this);
        iv_foot_plats_menu = (ImageView) footerView
                .findViewById(R.id.iv_foot_plats_menu);
        Bitmap bitmap = null;
        // The QR payload is LoginId and Password joined by "#" and then Base64-encoded by the
        // project's helper.
        String signUrl=mSpotInfo.LoginId + "#"
                + mSpotInfo.Password;
        String encode=Base64.encodeString(signUrl);
        bitmap = generateQRCode(encode);
        // If encoding fails the footer is never added, so the list has no QR section at all.
        if (bitmap != null) {
            footImg.setImageBitmap(bitmap);
            spotList.addFooterView(footerView);
        }
    }

    /**
     * Shared by the save task's start and end callbacks.
     */
    public ProgressDialog mProgressDialog;
    public void showProgressDialog(boolean canDismissTouchOut ,String msg){
        if (this != null) {
            // A dialog already showing is reused; otherwise a new one is made, and the
            // touch-outside setting is applied either way.
            if (mProgressDialog == null || mProgressDialog.isShowing() == false) {
                mProgressDialog = ProgressDialog.show(this, "",msg);
            }
            mProgressDialog.setCanceledOnTouchOutside(canDismissTouchOut);
        }

    }
    /**
     * Dismisses without clearing the field; the next show finds it not showing and makes a new
     * one.
     */
    public void closeProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }
    /**
     * Spot type codes stored in Spot.SpotType and compared across this class: 0 register, 4 count,
     * 5 pickup, 6 room.
     */
    public static int SPOT_TYPE_COUNT = 4;
    public static int SPOT_TYPE_PICKUP = 5;
    public static int SPOT_TYPE_ROOM = 6;
    public static int SPOT_TYPE_TEGISTER = 0;
    /**
     * Assigned in findHeaderView; which of the two is visible depends on whether the spot has a
     * SpotId.
     */
    LinearLayout llSelectSpotType;
    RelativeLayout rlSpotTypeLable;
}

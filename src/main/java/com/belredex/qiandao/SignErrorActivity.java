/*
 * Shows the result screen after an attendee is scanned or picked for sign-in, using the fail
 * layout when the "fail" extra is present and the other layout otherwise. In the other case
 * resultSuccess loads the attendee from the intent and picks the matching join category's field
 * pool. It builds two index-aligned lists, row labels and attendee property names, and hands them
 * to SigninSuccessUserDetailAdapter. Taps on the avatar, match-QR and payment rows lead to the
 * camera and cropper, the scanner, or PayStatusTask. In LAN mode with spot action 3 or 6 a
 * PrintTask asks the server to print, and the continue button can reopen the scanner before
 * finishing.
 */
package com.belredex.qiandao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.belredex.adapter.SigninSuccessUserDetailAdapter;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.Spot;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.MobileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignErrorActivity extends BaseActivity {
    private Intent intent;
    private EventUser currentUser = null;
    private ListView lvSignResultUserInfo;
    private Button btnContinue;
    LinearLayout liear;
    private InputMethodManager imm;
    private TextView seeUserDetail;
    private String SignInDisplay;
    private MyApp app;
    private List<JoinCate> JoinCates;
    private List<JoinField> currentEventPool;
    /**
     * Row labels shown on the left; entry i pairs with entry i of dispalyFieldName, and taps are
     * resolved by that shared index.
     */
    private List<String> currentSpotField;
    /**
     * Attendee property names looked up by the adapter and by the tap permission check, aligned by
     * index with currentSpotField.
     */
    private List<String> dispalyFieldName;
    /**
     * Read from the "if_contune" extra; when true, the continue button reopens the scanner before
     * this screen closes.
     */
    boolean isContune;
    SigninSuccessUserDetailAdapter adapter = null;
    /**
     * Value 1 of the "fromList" extra makes the continue button return RESULT_OK to the caller.
     */
    int fromlist;
    private Spot spot;
	/**
	 * Target file for the camera capture; createHeadImgFile sets it, and its path is later handed
	 * to the cropper.
	 */
	private File mHeadImgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (MyApp) getApplication();
        intent.getStringExtra("fromId");
        spot = (Spot) intent.getSerializableExtra("spot");
        fromlist = intent.getIntExtra("fromList", 0);
        isContune = intent.getBooleanExtra("if_contune", false);
        // Only the non-fail branch runs resultSuccess(), which is where the list view and
        // currentUser are assigned.
        if (intent.hasExtra("fail")) {
            setContentView(R.layout.check_result_fail_layout);
        } else {
            setContentView(R.layout.check_result_error_layout);
            resultSuccess();
        }
        btnContinue = (Button) findViewById(R.id.btn_continue);
        // currentUser is assigned only inside resultSuccess, so the fail layout never prints;
        // printing also requires LAN mode and spot action 3 or 6.
        if (currentUser != null && app.isWlanMode && (app.SpotAction == 3 || app.SpotAction == 6)) {
            new PrintTask().execute();
        }
        btnContinue.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        // Must run after setContentView, because these ids are looked up in the layout just
        // inflated.
        lvSignResultUserInfo = (ListView) findViewById(R.id.lv_sign_result_info);
        mBack = (TextView) findViewById(R.id.img_back);

        mBack.setOnClickListener(this);
    }

    private void resultSuccess() {
        app = (MyApp) getApplication();
        SignInDisplay = app.SignInDisplay;
        // The Serializable "Data" extra takes priority; the Parcelable "userevent" extra is read
        // only when it is absent.
        EventUser mUerEvent = (EventUser) intent.getSerializableExtra("Data");
        Log.e("123456","--------1------------------->" + mUerEvent);
        initView();
        if (mUerEvent != null) {
            currentUser = mUerEvent;
        } else {
            Parcelable mpac = getIntent().getParcelableExtra("userevent");
            currentUser = (EventUser) mpac;
        }
        app.lastSignUser = currentUser.RealName;
        // LAN mode reuses the already parsed category list, while online mode parses the JSON
        // string JoinCates2 with a Gson TypeToken for List<JoinCate>.
        if (app.isWlanMode) {
            JoinCates = app.JoinCates;
        } else {
            JoinCates = app.Api.gson.fromJson(app.JoinCates2,
                    new TypeToken<List<JoinCate>>() {
                    }.getType());
        }
        if (JoinCates != null) {
            // The first category whose CateId equals the attendee's JoinCateId supplies the field
            // pool.
            for (JoinCate joinCate : JoinCates) {
                if (joinCate.CateId == currentUser.JoinCateId) {
                    currentEventPool = joinCate.JoinFields;
                    break;
                }
            }
        }
        // With no matching category, or one with no fields, the first category's fields are used
        // so custom rows can still be resolved.
        if ((currentEventPool == null || currentEventPool.size() == 0) && (JoinCates != null && JoinCates.size() > 0)) {
            currentEventPool = JoinCates.get(0).JoinFields;
        }
        // Labels come from one of three sources in order: a copy of app.CurrentSpotField, the
        // placeholders in the SignInDisplay template, or three built-in labels.
        if (app.CurrentSpotField != null && !app.CurrentSpotField.isEmpty()) {
            currentSpotField = new ArrayList<String>();
            currentSpotField.addAll(app.CurrentSpotField);
            buildDisplayFieldName();
        } else {
            currentSpotField = new ArrayList<String>();
            if (!TextUtils.isEmpty(app.SignInDisplay)) {
                // Each brace group becomes one label with braces removed and spaces trimmed; for
                // example "{A}-{ B }" yields "A" and "B".
                Pattern p = Pattern.compile("(\\{[^\\}]*\\})");
                Matcher m = p.matcher(app.SignInDisplay);
                List<String> field = new ArrayList<String>();
                while (m.find()) {
                    field.add(m.group().replace("{", "").replace("}", "").trim());
                }
                currentSpotField.addAll(field);
                buildDisplayFieldName();
            } else {
                // The three default labels pair by position with RealName, Company and PosStatusEx
                // added below.
                currentSpotField.add("姓名");
                currentSpotField.add("公司");
                currentSpotField.add("职位");
                if (dispalyFieldName == null) {
                    dispalyFieldName = new ArrayList<String>();
                }
                dispalyFieldName.add("RealName");
                dispalyFieldName.add("Company");
                dispalyFieldName.add("PosStatusEx");
            }
        }
        Gson gson = new Gson();
        gson.toJson(JoinCates);
        gson.toJson(currentUser);
       
        // Spot action 2 appends the match-QR label and the TrackingCode property together, so the
        // new row's label and property share one index.
        if (app.SpotAction == 2) {
            currentSpotField.add("匹配二维码");
            dispalyFieldName.add("TrackingCode");
        }
        gson.toJson(currentSpotField);
        Log.e("123123", "currentSpotField = " + currentSpotField);
        Log.e("123123", "dispalyFieldName = " + dispalyFieldName);
        Log.e("123123", "JoinCates = " + JoinCates);
        // The adapter draws one row per label and also exposes filedSettingPermissionMap, which
        // the tap handler reads.
        adapter = new SigninSuccessUserDetailAdapter(this, currentSpotField, dispalyFieldName, JoinCates, currentUser, currentEventPool);
        lvSignResultUserInfo.setAdapter(adapter);
        lvSignResultUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are allowed by default; in spot mode a field whose setting is not displayed
                // or not editable blocks the action.
                boolean spotFilter = true;
                if (MyApp.getInstance().isSpot) {
                    Map<String, EventFiledSetting> filedSettingPermissionMap = adapter.filedSettingPermissionMap;
                    // The position is bounds-checked against dispalyFieldName before the
                    // permission lookup.
                    if (filedSettingPermissionMap != null && position < dispalyFieldName.size()) {
                        EventFiledSetting fieldSetting = filedSettingPermissionMap.get(dispalyFieldName.get(position));
                        if (fieldSetting != null && (!fieldSetting.IsDisplay || !fieldSetting.IsEdit)) { //已签到用户详情权限，控制是否可点击
                            spotFilter = false;
                        }
                    }
                }

                // Rows past the end of the label list do nothing.
                if (currentSpotField == null || position >= currentSpotField.size()) {
                    return;
                }
                if ("头像".equals(currentSpotField.get(position).trim())) {
                    if (!spotFilter)
                        return;
                    // Changing the avatar needs online mode and an available network, since the
                    // cropper path uploads for the attendee.
                    if (!app.isWlanMode && AppNetworkInfo.isNetworkAvailable(SignErrorActivity.this))
                        setImageHeader();
                } else if ("匹配二维码".equals(currentSpotField.get(position).trim())) {
                    if (!spotFilter)
                        return;
                    // Matching a QR code is offered only online; the LAN branch does nothing.
                    if (!app.isWlanMode)
                        trackingCode();
                } else if ("是否支付".equals(currentSpotField.get(position).trim())) {
                    if (!spotFilter)
                        return;
                    // Payment can be toggled in both modes; PayStatusTask picks the API.
                    changePayStatus();
                }
            }
        });
    }

    private void buildDisplayFieldName() {
        // Always replaced with a new list, so an empty SignInDisplayFieldName leaves no property
        // names; "{RealName}{Company}" yields RealName and Company.
        dispalyFieldName = new ArrayList<String>();
        if (!TextUtils.isEmpty(app.SignInDisplayFieldName)) {
            Pattern p = Pattern.compile("(\\{[^\\}]*\\})");
            Matcher m = p.matcher(app.SignInDisplayFieldName);
            List<String> field = new ArrayList<String>();
            while (m.find()) {
                field.add(m.group().replace("{", "").replace("}", "").trim());
            }
            dispalyFieldName.addAll(field);
        }
    }

    /**
     * 添加只有标题的一行
     */
    private void addFootView(LinearLayout ll, String field) {
        // Inflates a row and fills only the left label; the right text keeps whatever the layout
        // defines.
        View rootview = LayoutInflater.from(SignErrorActivity.this).inflate(R.layout.room_item_layout, null);

        final TextView leftTv = (TextView) rootview.findViewById(R.id.tv_signin_success_left);
        final TextView rightTv = (TextView) rootview.findViewById(R.id.tv_signin_success_right);
        leftTv.setText(field);
        ll.addView(rootview);
    }

    /**
     * 动态添加自定义字段
     */
    private void addFootView(LinearLayout ll, final JoinField joinField) {
        View rootview = LayoutInflater.from(SignErrorActivity.this).inflate(R.layout.room_item_layout, null);

        final TextView leftTv = (TextView) rootview.findViewById(R.id.tv_signin_success_left);
        final TextView rightTv = (TextView) rootview.findViewById(R.id.tv_signin_success_right);
        // Left side shows the field's display name; the right value is resolved from the attendee
        // below.
        leftTv.setText(joinField.DisplayName);

        try {
            // Hotel is read from the ExtraFields map rather than a field of EventUser.
            if ("Hotel".equals(joinField.FieldName)) {
                rightTv.setText(currentUser.ExtraFields.get(joinField.FieldName));
            } else if ("Mobile".equals(joinField.FieldName)) {
                if (currentUser.Mobile != null) {
                    // Masking applies when a non-spot login hides the middle four digits or when
                    // LimitSeeFullMobile is "True"; otherwise the full number is shown.
                    if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4) || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {

                        // Numbers of 5 to 10 characters are formatted by MobileUtils.getMobile.
                        if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() < 11) {
                            rightTv.setText(MobileUtils.getMobile(currentUser.Mobile));
                        } else {
                            // For 11 or more characters the last eight split into two groups of
                            // four and the middle four are hidden: "12345678901" becomes
                            // "123****8901"; numbers of 4 or fewer characters fail the match and
                            // show unchanged.
                            Pattern pattern = Pattern.compile("^(.+?)(.{4})(.{4})$");
                            Matcher matcher = pattern.matcher(currentUser.Mobile);

                            if (matcher.find()) {
                                rightTv.setText(matcher.group(1) + "****" + matcher.group(3));
                            } else {
                                rightTv.setText("" + currentUser.Mobile);
                            }
                        }
                    } else {
                        rightTv.setText("" + currentUser.Mobile);
                    }
                } else {
                    rightTv.setText("" + currentUser.Mobile);
                }
            } else {
                // Other fields are read by reflection as a public field named FieldName and cast
                // to String; a missing field falls through to the catch below.
                rightTv.setText((String) currentUser.getClass().getField(joinField.FieldName).get(currentUser));
            }
        } catch (NoSuchFieldException e) {
            // Fields that are not properties of EventUser are taken from ExtraFields instead.
            rightTv.setText(currentUser.ExtraFields.get(joinField.FieldName));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        rootview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // When the full mobile is restricted, its row cannot be opened for editing.
                if ("Mobile".equals(joinField.FieldName) && "True".equals(MyApp.getInstance().LimitSeeFullMobile))
                    return;
                // Opens the editor with request code 300; onActivityResult takes back the edited
                // attendee when the editor returns result code 1000.
                Intent intent = new Intent(SignErrorActivity.this, RoomFieldEditActivity.class);
                intent.putExtra("field_value", rightTv.getText().toString());
                intent.putExtra("field_key", leftTv.getText().toString());
                intent.putExtra("FieldName", joinField.FieldName);
                intent.putExtra("currentUser", currentUser);
                intent.putExtra("fieldType", joinField.FieldType);
                intent.putExtra("fieldOptions", joinField.Options);
                intent.putExtra("extraObject", joinField.ExtraObject);
                startActivityForResult(intent, 300);
            }
        });

        ll.addView(rootview);
    }

    /**
     * Linear search of the current field pool; returns the first field whose DisplayName matches,
     * or null when the pool is empty or nothing matches.
     */
    private JoinField findFieldNameByDisplayName(String dispalyName) {
        JoinField joinField = null;
        if (currentEventPool != null && currentEventPool.size() > 0) {
            for (int i = 0; i < currentEventPool.size(); i++) {
                joinField = currentEventPool.get(i);
                if (dispalyName.equals(joinField.DisplayName))
                    return joinField;
            }
        }
        return null;
    }

    /**
     * Same search as above, keyed by FieldName instead of DisplayName.
     */
    private JoinField findFieldNameByFieldName(String fieldName) {
        JoinField joinField = null;
        if (currentEventPool != null && currentEventPool.size() > 0) {
            for (int i = 0; i < currentEventPool.size(); i++) {
                joinField = currentEventPool.get(i);
                if (fieldName.equals(joinField.FieldName))
                    return joinField;
            }
        }
        return null;
    }

    private TextView mBack;

    @Override
    public void onInventory(String data) {

    }

    /**
     * 更改支付状态
     */
    private void changePayStatus() {
        new PayStatusTask().execute();

    }

    /**
     * Sends the inverted IsPaid value behind a cancelable progress dialog and flips the local flag
     * only after the call completes.
     */
    public class PayStatusTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        /**
         * Set once the background call has returned; onCancelled checks it before changing local
         * state.
         */
        volatile boolean sent;
        // False when the LAN server did not take the change; the online call keeps it locally.
        volatile boolean saved = true;

        @Override
        protected Void doInBackground(Void... params) {
            if (app.isWlanMode) {
                // The LAN API's boolean result decides whether the local flag flips; the online
                // call leaves saved at true.
                saved = app.wlanApi.setPayStatus(!currentUser.IsPaid, currentUser.JoinId, currentUser.EventId, "IsPaid");
            } else {
                app.Api.setPayStatus(currentUser.Id, !currentUser.IsPaid, currentUser.JoinId,
                        currentUser.EventId);
            }
            sent = true;
            return null;
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(SignErrorActivity.this, getResources().getString(R.string.loading), true, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressHUD.dismiss();
            // The local flag flips only after the call finishes and was saved. A task cancelled from
            // the dialog does not reach onPostExecute; onCancelled flips it once the call has been
            // sent and saved.
            if (saved) currentUser.IsPaid = !currentUser.IsPaid;
            // Refreshes the list so the payment row shows the new value.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            // Same rule as onPostExecute: flip and refresh only when the call went out and was
            // accepted.
            if (sent && saved) {
                currentUser.IsPaid = !currentUser.IsPaid;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(false) does not interrupt the running request, so the call still finishes and
            // its outcome is handled in onCancelled.
            cancel(false);
            mProgressHUD.dismiss();
        }
    }

    /**
     * 匹配二维码
     */
    private void trackingCode() {
        // Opens the scanner in match mode with the attendee's join id, UUId and event user id so
        // the scanned code can be linked to this attendee.
        Intent trackingIntent = new Intent(this, CaptureActivity.class);
        trackingIntent.putExtra("JoinId", currentUser.JoinId);
        trackingIntent.putExtra("isMatchMode", true);
        trackingIntent.putExtra("uuid", currentUser.UUId);
        trackingIntent.putExtra("eventuserid", currentUser.EventUserId);
        startActivity(trackingIntent);
    }
    /**
     * ================================================设置头像=============
     */

    public static final String HEAD_IMAGE_TYPE_KEY = "HeadImageTypeKey";
    public static final String HEAD_IMAGE_PATH_KEY = "HeadImagePathKey";
    public static final String HEAD_IMAGE_URI_KEY = "HeadImageUriKey";
    public static final String HEAD_IMAGE_BYTEARRAY_KEY = "HeadIconByteArrayKey";
    public static final int REQUESTCODE_MODIFY_HEADIMG_GRAPH = 201;
    public static final int REQUESTCODE_MODIFY_HEADIMG_CROPPER = 203;


    /**
     * Does nothing unless external storage is mounted; any failure while preparing the camera
     * shows a toast instead of crashing.
     */
    private void setImageHeader() {
        try {
            if (Environment.getExternalStorageState().equals("mounted")) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Must run before Uri.fromFile, because it assigns mHeadImgFile, which the camera
                // writes to.
                createHeadImgFile();
                Uri storageUri = Uri.fromFile(mHeadImgFile);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, storageUri);
                startActivityForResult(intent, REQUESTCODE_MODIFY_HEADIMG_GRAPH);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "初始化相机失败", Toast.LENGTH_LONG).show();
        }
    }

    private void createHeadImgFile() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/31QD/HeadImg");
            if (!file.exists()) {
                file.mkdirs();
            }

            // The file name is fixed, so each capture overwrites the previous one.
            mHeadImgFile = new File(file, "image_name_default.jpg");
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_continue:

                if (isContune) {
                    Intent i = new Intent(this, CaptureActivity.class);
                    // Card scanning is offered in the scanner only in online mode with SIGN_MODE
                    // 1.
                    if (!app.isWlanMode && app.SIGN_MODE == 1) {
                        i.putExtra("showCardScan", true);
                    } else {
                        i.putExtra("showCardScan", false);
                    }
                    startActivity(i);
                }
                // Callers that started this screen from a list get RESULT_OK back before it
                // closes.
                if (fromlist == 1) {

                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.selectEventLabel:
                // The attendee is passed to the detail screen as a JSON string in the "userinfo"
                // key.
                String userinfo = app.Api.gson.toJson(currentUser);
                Intent intent = new Intent(this, UserDetailActivity.class);
                Bundle bd = new Bundle();
                bd.putString("userinfo", userinfo);
                intent.putExtras(bd);
                startActivity(intent);
                break;
        }
    }


    /**
     * Hands the cropper the captured file's path and the request code as the image type, with the
     * join id as the attendee key.
     */
    private void openHeadImageCorpper(Intent data, int requestcode) {
        // 声明跳转的intent
        try {
            Intent mIntent = new Intent(SignErrorActivity.this, ModifyCropNewActivity.class);

            // 声明数据传输的Bundle
            Bundle mBundle = new Bundle();
            mBundle.putInt(HEAD_IMAGE_TYPE_KEY, requestcode);
            mBundle.putString(HEAD_IMAGE_PATH_KEY, mHeadImgFile.getAbsolutePath());
            mIntent.putExtras(mBundle);
            mIntent.putExtra("eventUserId", "" + currentUser.JoinId);
            startActivityForResult(mIntent, REQUESTCODE_MODIFY_HEADIMG_CROPPER);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SignErrorActivity.this, getString(R.string.crop_headimg_error),
                    Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the cropper stores the returned image path on the attendee; RESULT_OK
        // from the camera opens the cropper, which reads the image from mHeadImgFile.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_MODIFY_HEADIMG_CROPPER) {
                String imagePath = data.getStringExtra("urlPath");

                if (!TextUtils.isEmpty(imagePath)) {
                    if (currentUser != null) {
                        currentUser.EventUserJoinImage = imagePath;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            } else if (requestCode == REQUESTCODE_MODIFY_HEADIMG_GRAPH) {

                // The camera saved the image to mHeadImgFile through EXTRA_OUTPUT, so the cropper
                // works from that path.
                openHeadImageCorpper(data, requestCode);
            }

        } else if (resultCode == 1000) {
            if (requestCode == 300) {//修改扩展字段值
                // Replaces the shown attendee with the edited copy from the field editor.
                currentUser = (EventUser) data.getSerializableExtra("currentUser");
            }
        }
    }

    /**
     * Asks the LAN server to print for the current event, attendee and spot; an empty or null
     * reply is treated as success, and any other text is shown as the message.
     */
    private class PrintTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return app.wlanApi.getPrint(app.CurrentEventId, currentUser.JoinId, app.CurrentSpotId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (TextUtils.isEmpty(s))
                Toast.makeText(SignErrorActivity.this, "打印成功", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(SignErrorActivity.this, s, Toast.LENGTH_SHORT).show();
        }
    }
}

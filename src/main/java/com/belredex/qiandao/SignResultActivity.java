/*
 * Shows an attendee's record after a sign-in attempt and lets the operator act on it: print a
 * badge, edit fields, take a head photo, toggle payment, record a signature, or sign in the next
 * code. onCreate reads the intent extras, and resultSuccess fills currentUser and builds the field
 * list and its footer rows. The optional auto-print chooser runs next, and its result starts
 * OnlinePrintTask. Child activities report back through onActivityResult, which replaces
 * currentUser and rebuilds the footer so every row shows the returned record. A new code, typed or
 * read from an NFC tag, goes through DoSignIn and SignInByCodeTask to AutoPraseResult, which opens
 * the next screen and finishes this one.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.belredex.adapter.SigninSuccessUserDetailAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.ChestCardDesign;
import com.belredex.entry.Event;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.entry.VoiceSetting;
import com.belredex.net.HttpHelper;
import com.belredex.net.HyParameter;
import com.belredex.net.PrefDef;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.task.UpdateFaceApiTask;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.qiandao.utils.ModifyLogsUtils;
import com.belredex.qiandao.utils.SignCodeUtils;
import com.belredex.qiandao.utils.StringUtils;
import com.belredex.qiandao.utils.UriUtils;
import com.belredex.utils.Constants;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.MobileUtils;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.TimesUtils;
import com.belredex.utils.UuidUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.techshino.eyekeysdk.api.CheckAPI;
import com.techshino.eyekeysdk.entity.CrowdAddAndRemove;
import com.techshino.eyekeysdk.entity.Face;
import com.techshino.eyekeysdk.entity.FaceAttrs;
import com.techshino.eyekeysdk.entity.PeopleCreate;
import com.techshino.eyekeysdk.entity.PeopleDelete;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignResultActivity extends BaseActivity {
    /**
     * Typing exactly this text into the code box and pressing Enter opens the local scan log list
     * instead of starting a sign-in.
     */
    public static final String LOGS = "logs";
    private MyApp app;
    private TextView btnContinue;
    private TextView btnContinuePad;
    private ListView lvSignResultUserInfo;
    /**
     * The attendee on screen. It stays null when the intent carries "fail", because resultSuccess
     * then never runs. Results from the detail, field edit and signature screens replace it.
     */
    private EventUser currentUser = null;
    private Spot spot;
    private String SignInDisplay;
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private TextView mBack;
    private TextView seeUserDetail;
    private Intent intent;
    private InputMethodManager imm;

    /**
     * Used together with fromId equal to "card": when both hold, the Continue button reopens
     * CardCaptureActivity instead of the ordinary scanner.
     */
    boolean isFromCardCaptureActivity;
    List<ChestCardDesign> chestCardDesignList;

    SigninSuccessUserDetailAdapter adapter = null;

    private String fromId = "";
    private List<JoinCate> JoinCates;
    /**
     * Continuous-scan flag from the "if_contune" extra. When it is true, Continue starts a new
     * scan before this screen closes.
     */
    boolean isContune;

    /**
     * Holds the first value shown for each field before its first edit in this screen. A value is
     * stored only when the key is absent, so later edits of the same field keep the original
     * value.
     */
    Map<String, String> oldFieldMap = new HashMap<>();
    List<FieldModifyDetail> fieldsList = new ArrayList<>();
    /**
     * Modification log entries built by ModifyLogsUtils.buildNewLogs from fieldsList and the user.
     * The same instance is reused for every photo, signature and payment change made on this
     * screen.
     */
    JoinModifyLogs joinModifyLogs = new JoinModifyLogs();


    public static final String HEAD_IMAGE_TYPE_KEY = "HeadImageTypeKey";
    public static final String HEAD_IMAGE_PATH_KEY = "HeadImagePathKey";
    public static final String HEAD_IMAGE_URI_KEY = "HeadImageUriKey";
    public static final String HEAD_IMAGE_BYTEARRAY_KEY = "HeadIconByteArrayKey";
    /**
     * Request codes for the head photo flow: 201 is the camera capture and 203 is the cropper.
     * onActivityResult chains them as capture, then crop, then store the returned URL.
     */
    public static final int REQUESTCODE_MODIFY_HEADIMG_CROPPER = 203;
    public static final int REQUESTCODE_MODIFY_HEADIMG_GRAPH = 201;
    /**
     * Target file the camera writes the head photo to. createHeadImgFile sets it and
     * openHeadImageCorpper later passes its path to the cropper, so capture must happen before
     * crop.
     */
    private File mHeadImgFile;

    /**
     * Setup order matters: extras are read first, then resultSuccess loads currentUser. Only after
     * that can the signature button label and the auto-print design match, both of which read
     * currentUser, run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        spot = (Spot) intent.getSerializableExtra("spot");
        isContune = intent.getBooleanExtra("if_contune", false);
        fromId = intent.getStringExtra("fromId");

        isFromCardCaptureActivity = getIntent().getBooleanExtra("is_from_CardCaptureActivity", false);
        // Indexes the event's field display and edit settings by FieldName. The map stays null
        // when the app has no settings, and every reader checks for null before using it.
        List<EventFiledSetting> list = MyApp.getInstance().EventFiledsPermissions;

        if (list != null && !list.isEmpty()) {
            filedSettingPermissionMap = new HashMap<>();
            for (EventFiledSetting data : list) {
                filedSettingPermissionMap.put(data.FieldName, data);
            }
        }


        app = (MyApp) getApplication();
        // A "fail" extra selects the failure layout and skips resultSuccess, so none of the list,
        // footer or code box setup runs in that case.
        if (intent.hasExtra("fail")) {
            setContentView(R.layout.check_result_fail_layout);
        } else {
            setContentView(R.layout.check_result_layout);
            resultSuccess();
        }
        btnContinue = (TextView) findViewById(R.id.btn_continue);
        //录入签名按钮
        btnContinuePad = (TextView) findViewById(R.id.btn_continue_signpad);

        // The signature button appears only when the spot enables mobile signatures and its
        // SpotType is 0. Its label switches to the re-enter wording once the attendee already has
        // a SignImagePath.
        if (spot != null && spot.MobileEnableSignature) {
            if (spot.SpotType != 0) {
                btnContinuePad.setVisibility(View.GONE);
            } else {
                btnContinuePad.setVisibility(View.VISIBLE);
                if (currentUser != null && !TextUtils.isEmpty(currentUser.SignImagePath)) {
                    btnContinuePad.setText("重新录入签名");
                } else {
                    btnContinuePad.setText("录入签名");
                }
            }
        } else {
            btnContinuePad.setVisibility(View.GONE);
        }
        // SpotAction 3 or 6 turns on auto-print. It needs the Print role and at least one badge
        // design. Otherwise a permission or "no design" dialog is shown. The design chooser is
        // started with request code 1000 and answers with result code 2000 and a DesignId.
        chestCardDesignList = app.chestCardDesignList;

        //开启自动打印的功能
        if (app.SpotAction == 3 || app.SpotAction == 6) {
            //先判断是否有打印权限
            if (CheckPermissionUtils.checkPermission(EventAdminRole.Print)) {
                if (chestCardDesignList != null && chestCardDesignList.size() > 0) {
                    //当前设备是否有筛选
                    if (spot.DesignId > 0) {
                        // When the spot has a DesignId set, the full design list goes to the
                        // chooser without matching it against the attendee.
                        Intent intent = new Intent(SignResultActivity.this, CardDesignListActivity.class);
                        intent.putExtra("cardDesignList", (Serializable) chestCardDesignList);
                        startActivityForResult(intent, 1000);
                    } else {
                        //没有设备筛选：按设计的筛选条件匹配当前参会人
                        List<ChestCardDesign> subdesignCardDesignList = new ArrayList<>();
                        // Designs are sorted into two groups. Conditional designs have an
                        // ApplyJoinCondition with a KeyName or at least one sub-condition. Designs
                        // without a condition go to the second list, which the later steps do not
                        // read.
                        List<ChestCardDesign> subAllCardDesignList = new ArrayList<>();
                        for (ChestCardDesign data : chestCardDesignList) {

                            if (null != data.ApplyJoinCondition && (!TextUtils.isEmpty(data.ApplyJoinCondition.KeyName) || (data.ApplyJoinCondition.SubFilterConditions != null && data.ApplyJoinCondition.SubFilterConditions.size() > 0))) {
                                subdesignCardDesignList.add(data);
                            } else {
                                subAllCardDesignList.add(data);
                            }
                        }

                        List<ChestCardDesign> subCardDesignList = new ArrayList<>();

                        // Each conditional design is kept only when the local database says the
                        // current attendee satisfies its condition.
                        for (ChestCardDesign data : subdesignCardDesignList) {
                            if (MyApp.getInstance().Api.db.eventUserFit(currentUser, data.ApplyJoinCondition)) {
                                subCardDesignList.add(data);
                            }
                        }

                        // If no conditional design matches this attendee, the chooser receives
                        // every design rather than an empty list.
                        if (subCardDesignList.isEmpty()) {
                            //没有符合条件的设计，展示全部设计
                            Intent intent = new Intent(SignResultActivity.this, CardDesignListActivity.class);
                            intent.putExtra("cardDesignList", (Serializable) chestCardDesignList);
                            startActivityForResult(intent, 1000);
                        } else {
                            //是否只打印优先级最高的一个设计
                            Event event = MyApp.getInstance().Api.GetOneEvent(MyApp.getInstance().CurrentEventId, false);
                            // With max-priority auto-print enabled, the loop keeps the matching
                            // design with the smallest ApplyJoinPriority and skips designs that
                            // have no priority. Because equal values are skipped, ties keep the
                            // earlier design. Example: priorities 3, none, 1, 1 select the first
                            // design with 1.
                            if (event != null && event.EnableAutoPrintMaxPriorityDesign) {
                                ChestCardDesign chestCardDesignParam = null;
                                List<ChestCardDesign> chestCardDesignListTemp = new ArrayList<>();
                                for (ChestCardDesign data : subCardDesignList) {
                                    if (data.ApplyJoinPriority == null) {
                                        continue;
                                    } else {
                                        if ((chestCardDesignParam) != null && data.ApplyJoinPriority >= (chestCardDesignParam.ApplyJoinPriority)) {
                                            continue;
                                        }
                                        //寻找设计优先级的数据最小数值的
                                        chestCardDesignParam = data;
                                    }
                                }
                                if (chestCardDesignParam != null) {
                                    chestCardDesignListTemp.add(chestCardDesignParam);
                                }
                                Intent intent = new Intent(SignResultActivity.this, CardDesignListActivity.class);
                                // If every matching design lacked a priority, nothing was
                                // selected, so all matching designs are passed. Otherwise only the
                                // single selected design is passed.
                                if (chestCardDesignListTemp.isEmpty()) {
                                    intent.putExtra("cardDesignList", (Serializable) subCardDesignList);
                                } else {
                                    intent.putExtra("cardDesignList", (Serializable) chestCardDesignListTemp);
                                }
                                Log.e("abc123", "----->>>启动...." + subCardDesignList.size());
                                startActivityForResult(intent, 1000);
                            } else {
                                Intent intent = new Intent(SignResultActivity.this, CardDesignListActivity.class);
                                intent.putExtra("cardDesignList", (Serializable) subCardDesignList);
                                startActivityForResult(intent, 1000);
                            }
                        }
                    }
                } else {
                    PublicMehod.showMsgDialog(this, getString(R.string.no_design_list_msg));
                }

            } else {
                PublicMehod.showPermissionDialog(this);
            }

        }

        btnContinue.setOnClickListener(this);
        btnContinuePad.setOnClickListener(this);

        // NFC foreground dispatch: the PendingIntent brings tag intents back to this same activity
        // with SINGLE_TOP, so they arrive in onNewIntent. Only TAG_DISCOVERED is filtered.
        // Dispatch is switched on in onResume and off in onPause.
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mFilters = new IntentFilter[]{new IntentFilter(
                NfcAdapter.ACTION_TAG_DISCOVERED),
        };

        speak(currentUser, spot);

    }

    /**
     * Receives the tag intents delivered by foreground dispatch while this screen is on top.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readFromTag(intent);
    }


    /**
     * 读取NFC标签ID并签到
     */
    private void readFromTag(Intent intent) {
        // Any intent whose action is not TAG_DISCOVERED is ignored, so other intents that reach
        // onNewIntent do not start a sign-in.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) == false) {
            return;
        }
        // The tag ID bytes are reversed before hex encoding. Example: ID bytes 0x01 0xAB become
        // 0xAB 0x01, giving "ab01". The code is put in the input box because DoSignIn reads it
        // from there.
        byte[] bb = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);//数组翻转
        byte[] bb1 = new byte[bb.length];
        for (int i = 0; i < bb.length; i++) {
            bb1[i] = bb[bb.length - i - 1];
        }
        String code = bytesToHexString(bb1);
        Log.d("123456", "-------->>>>code = " + code);
        editCode.setText(code);
        // A sign-in needs the IsSignIn permission. Without it, the code stays in the box and a
        // permission dialog is shown.
        if (CheckPermissionUtils.checkPermission(UserPermissionEnum.IsSignIn)) {
            DoSignIn();
        } else {
            PublicMehod.showPermissionDialog(this);
            return;
        }

    }

    //    字节数组转成16进制字符串
    private String bytesToHexString(byte[] src) {
        // Returns null for a null or empty array. Otherwise it returns two lowercase hex digits
        // per byte, in order, since Character.forDigit with radix 16 produces lowercase letters.
        StringBuilder stringBuilder = new StringBuilder();
        if (src != null && src.length > 0) {
            char[] buffer = new char[2];
            for (int i = 0; i < src.length; i++) {
                // A Java byte is sign-extended when shifted, so the mask keeps only the high
                // nibble. Example: byte -1 (0xFF) gives 15 for both digits, so the output is "ff".
                buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
                buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
                System.out.println(buffer);
                stringBuilder.append(buffer);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Foreground dispatch is tied to the visible window, so it is released here and enabled again
     * in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    /**
     * Re-arms NFC dispatch each time the screen returns. Devices without NFC have a null adapter
     * and skip this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
    }


    /**
     * Sends a print request for one attendee to the printer host stored under "pIpURL". It returns
     * null when the server reports success, the server's msg text when it does not, and a failure
     * text when there is no response or the JSON cannot be parsed.
     */
    public String getOnlinePrint(final long eventId, final long joinId, final long spotId) {
        try {

            List<HyParameter> parames = new ArrayList<HyParameter>();
            parames.add(new HyParameter("eventId", "" + eventId));
            parames.add(new HyParameter("joinId", "" + joinId));
            parames.add(new HyParameter("spotId", "" + spotId));
            parames.add(new HyParameter("uuid", UuidUtils.getUuid()));
            // The stored host gets the fixed port 51985 and the "/qd" path. That base is then
            // inserted into the PRINT_URL format.
            String printUrl = PrefDef.get("pIpURL", null);
            if (printUrl != null) {
                printUrl = "http://" + printUrl + ":51985/qd";
            }
            String urlstr = String.format(WlanPrefDef.PRINT_URL, printUrl);
            String resp = HttpHelper.getHyData(urlstr, parames);
            Log.e("1111", "  d打印 = " + resp);
            if (resp == null)
                return "失败";

            // getBoolean throws when "success" is missing, which lands in the catch block and
            // returns the failure text.
            JSONObject jo = new JSONObject(resp);
            if (jo.getBoolean("success"))
                return null;
            else
                return jo.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
            return "失败";
        }
    }



    /**
     * Wires up the views of the success layout. It must run before anything touches editCode,
     * rlRepeat, rlSuccess or the list view.
     */
    private void initView() {
        seeUserDetail = (TextView) findViewById(R.id.selectEventLabel);
        seeUserDetail.setOnClickListener(this);

        if (app.isWlanMode) {
            seeUserDetail.setVisibility(View.GONE);
        }

        // This runs after the WLAN check and always sets the visibility again, so the detail link
        // ends up depending only on isSpot.
        if (app.isSpot) {
            seeUserDetail.setVisibility(View.VISIBLE);
        } else {
            seeUserDetail.setVisibility(View.GONE);
        }
        rlRepeat = (RelativeLayout) findViewById(R.id.rl_repeat);
        rlSuccess = (RelativeLayout) findViewById(R.id.rl_success);
        lvSignResultUserInfo = (ListView) findViewById(R.id.lv_sign_result_info);
        mBack = (TextView) findViewById(R.id.img_back);
        mBack.setOnClickListener(this);

        // The code box takes focus so scanned or typed codes go straight into it, while the soft
        // keyboard is kept hidden.
        editCode = (EditText) findViewById(R.id.editCode);
        editCode.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Enter on key-down ends a code. The key-up of the same press is ignored, so one Enter
        // starts at most one sign-in.
        editCode.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    Log.d("123", "======>>>>>keycode :" + keyCode + "  ::: " + event.getAction());

                    // The log keyword is checked before the permission check, so the log list
                    // opens even without sign-in rights.
                    if (LOGS.equals(editCode.getText().toString())) {
                        startActivity(new Intent(SignResultActivity.this, LocalScanLogListActivity.class));
                    } else {
                        if (CheckPermissionUtils.checkPermission(UserPermissionEnum.IsSignIn)) {
                            MobclickAgent.onEvent(SignResultActivity.this, "code_signin");
                            v.setVisibility(View.VISIBLE);
                            DoSignIn();
                        } else {
                            PublicMehod.showPermissionDialog(SignResultActivity.this);
                        }
                    }

                }
                // Returning false lets the Enter key continue to the EditText's default handling.
                return false;
            }
        });

    }




    /**
     * Asks for the printer address when none is stored. The dialog cannot be cancelled by touching
     * outside it. OK saves the text as "pIpURL" and retries printing with design id 0. Cancel only
     * hides the keyboard.
     */
    private void showPrintSettingsDialog() {
        LinearLayout root = (LinearLayout) LayoutInflater.from(SignResultActivity.this).inflate(R.layout.print_ip_setting_layout, null);
        final Dialog dialog = new AlertDialog.Builder(SignResultActivity.this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(root);
        // An AlertDialog with a custom content view blocks the soft keyboard by default. Clearing
        // these flags lets the address field receive typed input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView okButton = (TextView) root.findViewById(R.id.dialog_ok);
        final EditText pasEdt = (EditText) root.findViewById(R.id.pas_edt);
        okButton.setText(R.string.queren);
        okButton.setTextColor(getResources().getColor(R.color.delete_color));
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // The text is stored as typed. formatIp later normalises the colon and adds the
                // default port when needed.
                PrefDef.put("pIpURL", pasEdt.getText().toString());
                dialog.dismiss();
                imm.hideSoftInputFromWindow(pasEdt.getWindowToken(), 0);
                new OnlinePrintTask(0).execute();
            }
        });

        TextView cancel = (TextView) root.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(pasEdt.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
    }

    /**
     * Probes the printer by requesting ipUrl plus "/app?id=0" with a 4000 timeout. The result is
     * the string "true" only when the reply parses as JSON with success true. Any exception,
     * including a body that cannot be parsed, gives "false".
     */
    public String checkIPVaildate(final String ipUrl) {
        String urlstr = ipUrl + "/app?id=0";
        String resp = HttpHelper.getHyDataByTimeout(urlstr, null, 4000);
        try {
            JSONObject jo = new JSONObject(resp);
            return jo.optBoolean("success") ? "true" : "false";

        } catch (Exception e) {
            return "false";
        }
    }

    /**
     * Prints through the LAN API using the attendee's SignInCode and the formatted printer host.
     * It requires currentUser to be set.
     */
    private UserListResult print() {
        String ip = formatIp();
        String printUrl = "http://" + ip + "/qd";
        return app.wlanApi.Print_SignInByCodeHandler_Online(printUrl, app.CurrentEventId,
                app.CurrentSpotId, 0, currentUser.SignInCode);
    }

    /**
     * Normalises the stored printer host. Empty stays empty, a full-width colon is turned into
     * ':', and a host without any colon gets port 51985. Example: "host" becomes "host:51985", and
     * "host：8080" becomes "host:8080".
     */
    public String formatIp() {
        String pIp = PrefDef.get("pIpURL", "");
        if (TextUtils.isEmpty(pIp))
            return "";
        if (pIp.contains(":") || pIp.contains("："))
            pIp = pIp.replace("：", ":");
        else
            pIp = pIp + ":51985";
        return pIp;
    }

    /**
     * Same request as getOnlinePrint, but the host comes from formatIp, so a stored port is kept.
     * Failures return the localized failure string.
     */
    public String getPrint(final long eventId, final long joinId, final long spotId) {
        try {

            List<HyParameter> parames = new ArrayList<HyParameter>();
            parames.add(new HyParameter("eventId", "" + eventId));
            parames.add(new HyParameter("joinId", "" + joinId));
            parames.add(new HyParameter("spotId", "" + spotId));
            parames.add(new HyParameter("uuid", UuidUtils.getUuid()));
            String printUrl = formatIp();
            if (printUrl != null) {
                printUrl = "http://" + printUrl + "/qd";
            }
            String urlstr = String.format(WlanPrefDef.PRINT_URL, printUrl);
            String resp = HttpHelper.getHyData(urlstr, parames);
            if (resp == null)
                return getString(R.string.faild);

            JSONObject jo = new JSONObject(resp);
            if (jo.getBoolean("success"))
                return null;
            else
                return jo.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
            return getString(R.string.faild);
        }
    }


    /**
     * Badge print request used by OnlinePrintTask. It adds the chosen designId and a fromType
     * label to the query. It returns null on success and a message otherwise, like getPrint.
     */
    public String getPrintV1(final long eventId, final long joinId, final long spotId, String uuid, final long designId) {
        try {

            List<HyParameter> parames = new ArrayList<HyParameter>();
            parames.add(new HyParameter("eventId", "" + eventId));
            parames.add(new HyParameter("joinId", "" + joinId));
            parames.add(new HyParameter("spotId", "" + spotId));
            parames.add(new HyParameter("uuid", uuid));
            parames.add(new HyParameter("designId", "" + designId));
            parames.add(new HyParameter("fromType", "安卓签到后打印"));
            String printUrl = formatIp();
            if (printUrl != null) {
                printUrl = "http://" + printUrl + "/qd";
            }

            String urlstr = String.format(WlanPrefDef.PRINT_URL_V1, printUrl);
            String resp = HttpHelper.getHyData(urlstr, parames);
            Log.d("123", "-------->>>resp = " + resp);
            if (resp == null)
                return getString(R.string.faild);

            JSONObject jo = new JSONObject(resp);
            if (jo.getBoolean("success"))
                return null;
            else
                return jo.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
            return getString(R.string.faild);
        }
    }

    /**
     * Shows a message with a single OK button. It can be cancelled, unlike the print address
     * dialog.
     */
    private void dialog(String msg) {
        LinearLayout root = (LinearLayout) LayoutInflater.from(SignResultActivity.this).inflate(R.layout.tip_dialog_window, null);
        final Dialog dialog = new AlertDialog.Builder(SignResultActivity.this).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setContentView(root);
        //设置弹出框的内容
        TextView title = (TextView) root.findViewById(R.id.dialogTitle);
        title.setText(msg);
        TextView okButton = (TextView) root.findViewById(R.id.dialog_ok);
        okButton.setText(R.string.queren);
        okButton.setTextColor(getResources().getColor(R.color.delete_color));
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    private EditText editCode;
    private RelativeLayout rlRepeat;
    private RelativeLayout rlSuccess;

    /**
     * Popup after a sign-in when the spot shows unpaid or custom messages. boo true shows the
     * repeat icon and text and plays the repeat sound, and false shows success. Its height is
     * first set to 60% of the screen and then resized to match the panels that end up visible.
     */
    private void dialogPayOtherRepeat(boolean boo) {
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(SignResultActivity.this).inflate(R.layout.repair_show_layout, null);
        final Dialog dialog = new AlertDialog.Builder(SignResultActivity.this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(root);
        final Display d = SignResultActivity.this.getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams pl = dialogWindow.getAttributes();
        // Provisional height. The panel checks at the end set the final value.
        pl.height = (int) (d.getHeight() * 0.6); //设置窗口高度为屏幕高度的0.6

        dialogWindow.setAttributes(pl);
        //设置弹出框的内容
        TextView okButton = (TextView) root.findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView userInfoTextView = (TextView) root.findViewById(R.id.userInfoTextView);
        // The header shows the name and phone of currentUser. A phone that is empty keeps its
        // empty value and is not masked.
        if (null != currentUser) {
            String mobie = currentUser.Mobile;
            if (!TextUtils.isEmpty(mobie)) {
                // The middle of the phone number is masked in two cases: a non-spot login with the
                // hide-middle-four flag, or LimitSeeFullMobile equal to "True". Numbers of 5 to 10
                // characters go through MobileUtils.getMobile, and any other length goes through
                // the regex below.
                if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4)
                        || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                    if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() <11){
                        mobie = MobileUtils.getMobile(currentUser.Mobile);
                    }else {
                        // The regex keeps everything except the last eight characters, replaces
                        // the next four with asterisks and keeps the final four. Example:
                        // "abcdefghijk" becomes "abc****hijk". Strings shorter than nine
                        // characters do not match and are shown unchanged.
                        Pattern pattern = Pattern.compile( "^(.+?)(.{4})(.{4})$" );
                        Matcher mch=pattern.matcher( currentUser.Mobile );
                        if (mch.find()) {
                            mobie = mch.group( 1 ) +"****"+mch.group( 3 );
                        }else {
                            mobie = currentUser.Mobile;
                        }

                    }
                } else {
                    mobie = currentUser.Mobile;
                }
            }
            String realName = currentUser.RealName;
            // Field display settings override masking. A RealName or Mobile setting with IsDisplay
            // off replaces that value with the hidden-field text.
            if (filedSettingPermissionMap != null) {
                EventFiledSetting filedSettingRealName = filedSettingPermissionMap.get("RealName");
                if (filedSettingRealName != null && !filedSettingRealName.IsDisplay) {
                    realName = getString(R.string.AuthControl_HideMessage);
                }
                EventFiledSetting filedSettingMobile = filedSettingPermissionMap.get("Mobile");
                if (filedSettingMobile != null && !filedSettingMobile.IsDisplay) {
                    mobie = getString(R.string.AuthControl_HideMessage);
                }
            } else {
                userInfoTextView.setText(realName + "   " + mobie);
            }
            userInfoTextView.setText(realName + "   " + mobie);
        }

        TextView userSignStatusTextView = (TextView) root.findViewById(R.id.userSignStatusTextView);
        ImageView iconSigin = (ImageView) root.findViewById(R.id.icon_sigin);
        // boo is true for a repeat sign-in. Only that case plays the repeat sound from this
        // dialog.
        if (!boo) {
            iconSigin.setImageResource(R.drawable.icon_sign_tips_success);
            userSignStatusTextView.setText(getString(R.string.success));
        } else {
            iconSigin.setImageResource(R.drawable.icon_sigin_tips);
            userSignStatusTextView.setText(getString(R.string.signinRepeat));
            app.PlayRepeat();
        }

        TextView notPayInfoTextView = (TextView) root.findViewById(R.id.notPayInfoTextView);
        View notPayPannel = root.findViewById(R.id.notPayPannel);
        View notPayLine = root.findViewById(R.id.notPayLine);

        TextView otherInfoTextView = (TextView) root.findViewById(R.id.otherInfoTextView);
        View otherInfoPannel = root.findViewById(R.id.otherInfoPannel);

        if (spot != null) {
            // The unpaid panel and its divider appear only when the spot enables the unpaid
            // message and the attendee has not paid. The template text is filled only when the
            // spot provides a template.
            if (spot.ShowNotPayMessage && (!currentUser.IsPaid)) {
                notPayPannel.setVisibility(View.VISIBLE);
                notPayLine.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(spot.NotPayMessageTemplate)) {
                    // Every {Key} placeholder in the template is resolved to the attendee's value,
                    // then adjusted for masking and display rules before it is substituted.
                    Map<String, String> displayFieldMap = buildDisplayField(spot.NotPayMessageTemplate);
                    String notPayInfoTemplate = spot.NotPayMessageTemplate;

                    for (Map.Entry<String, String> entry : displayFieldMap.entrySet()) {
                        String value = entry.getValue();
                        if ("Mobile".equals(entry.getKey())) {
                            if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4)
                                    || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                                if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() <11){
                                    value = MobileUtils.getMobile(currentUser.Mobile);
                                }else {
                                    Pattern pattern = Pattern.compile( "^(.+?)(.{4})(.{4})$" );
                                    Matcher mch=pattern.matcher( currentUser.Mobile );
                                    if (mch.find()) {
                                        value = mch.group( 1 ) +"****"+mch.group( 3 );
                                    }else {
                                        value = currentUser.Mobile;
                                    }

                                }
                            } else {
                                value = currentUser.Mobile;
                            }
                        }

                        // IsPaid is shown as the paid text when its raw value is "True" or "true",
                        // and as the unpaid text otherwise.
                        if ("IsPaid".equals(entry.getKey())) {
                            value = "True".equals(entry.getValue()) || "true".equals(entry.getValue()) ? "已支付" : "未支付";
                        }
                        // A field whose setting has IsDisplay off is replaced by the hidden-field
                        // text, whatever value it had before.
                        if (filedSettingPermissionMap != null) {
                            EventFiledSetting data =  filedSettingPermissionMap.get(entry.getKey());
                            if (data != null && !data.IsDisplay) {
                                value =  getString(R.string.AuthControl_HideMessage) ;
                            }
                        }
                        // replace substitutes every occurrence of the placeholder, so a key used
                        // twice in the template is filled in both places.
                        notPayInfoTemplate = notPayInfoTemplate.replace("{" + entry.getKey() + "}", value);
                    }
                    notPayInfoTextView.setText(notPayInfoTemplate);
                }
            } else {
                notPayPannel.setVisibility(View.GONE);
                notPayLine.setVisibility(View.GONE);
            }

            // The custom message panel follows the same placeholder and phone masking steps as the
            // unpaid panel.
            if (spot.ShowUseDefineMessage) {
                otherInfoPannel.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(spot.UserDefineMessageTemplate)) {
                    Map<String, String> displayFieldMap = buildDisplayField(spot.UserDefineMessageTemplate);
                    String otherInfoTemplate = spot.UserDefineMessageTemplate;
                    for (Map.Entry<String, String> entry : displayFieldMap.entrySet()) {
                        String value = entry.getValue();
                        if ("Mobile".equals(entry.getKey())) {
                            if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4)
                                    || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                                if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() <11){
                                    value = MobileUtils.getMobile(currentUser.Mobile);
                                }else {
                                    Pattern pattern = Pattern.compile( "^(.+?)(.{4})(.{4})$" );
                                    Matcher mch=pattern.matcher( currentUser.Mobile );
                                    if (mch.find()) {
                                        value = mch.group( 1 ) +"****"+mch.group( 3 );
                                    }else {
                                        value = currentUser.Mobile;
                                    }

                                }
                            } else {
                                value = currentUser.Mobile;
                            }
                        }

                        if ("IsPaid".equals(entry.getKey())) {
                            value = "True".equals(entry.getValue()) || "true".equals(entry.getValue()) ? "已支付" : "未支付";

                        }
                        otherInfoTemplate = otherInfoTemplate.replace("{" + entry.getKey() + "}", value);
                    }
                    otherInfoTextView.setText(otherInfoTemplate);
                }
            } else {
                otherInfoPannel.setVisibility(View.GONE);
            }


            // The 60% height is kept only when both the unpaid divider and the custom panel are
            // visible. Any other combination shrinks the dialog to 40%.
            if (notPayLine.getVisibility() == View.VISIBLE && otherInfoPannel.getVisibility() == View.VISIBLE) {
                dialogWindow = dialog.getWindow();
                pl = dialogWindow.getAttributes();
                pl.height = (int) (d.getHeight() * 0.6); //设置窗口高度为屏幕高度的0.6
                dialogWindow.setAttributes(pl);
            } else {
                dialogWindow = dialog.getWindow();
                pl = dialogWindow.getAttributes();
                pl.height = (int) (d.getHeight() * 0.4); //设置窗口高度为屏幕高度的0.4
                dialogWindow.setAttributes(pl);
            }
        }
    }

    /**
     * 解析模板中的变量并取出参会人对应的值
     */
    private Map<String, String> buildDisplayField(String template) {
        // Collects every {name} token in the template and maps the trimmed name to the attendee's
        // value. Names flagged as system fields are read by reflection from EventUser's declared
        // field, and all other names come from ExtraFields. Example: "{RealName} {Seat}" yields
        // the keys RealName and Seat.
        Pattern pattern = Pattern.compile("(\\{[^\\}]*\\})");
        Matcher matcher = pattern.matcher(template);
        Map<String, String> displayFieldMap = new HashMap<>();

        while (matcher.find()) {
            String variable = matcher.group();
            String temp = variable.replace("{", "").replace("}", "").trim();
            // A name missing from isSystemFieldMap is treated as an extra field. If the reflection
            // lookup fails, the exception is logged and the value stays "".
            Boolean isSystemField = EventUser.isSystemFieldMap.get(temp);
            String value = "";
            if (isSystemField != null && isSystemField) {
                try {
                    value = currentUser.getClass().getDeclaredField(temp).get(currentUser).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                value = currentUser.ExtraFields.get(temp);
            }
            // Missing values become "", so the later String.replace calls never receive null.
            if (value == null)
                value = "";
            displayFieldMap.put(temp, value);
        }

        return displayFieldMap;
    }

    /**
     * Holds the last toast shown by myToast so the next call can cancel it.
     */
    Toast toast;

    /**
     * Cancels the previous toast before showing the new one, so quick repeated messages replace
     * each other instead of queuing. Every call also plays the repeat sound, including calls that
     * report errors.
     */
    public void myToast(String mTost) {
        if (toast != null)
            toast.cancel();
        toast = new Toast(this);// 获取Toast实例
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.repair_toast_layout, null);
        TextView tv = (TextView) toastlayout.findViewById(R.id.tvMsg);
        tv.setText(mTost);
        toast.setView(toastlayout);
        toast.show();
        app.PlayRepeat();
    }

    /**
     * Repeat sign-in dialog with the attendee's name and phone. The field display settings and the
     * phone masking rules apply as in the pay popup. It cannot be dismissed by touching outside,
     * only with OK.
     */
    private void dialogRepeat() {
        LinearLayout root = (LinearLayout) LayoutInflater.from(SignResultActivity.this).inflate(R.layout.repair_layout, null);
        final Dialog dialog = new AlertDialog.Builder(SignResultActivity.this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(root);
        //设置弹出框的内容
        TextView nameTextview = (TextView) root.findViewById(R.id.real_name);
        String realName = currentUser.RealName;
        if (filedSettingPermissionMap != null) {
            EventFiledSetting filedSetting = filedSettingPermissionMap.get("RealName");
            if (filedSetting != null && !filedSetting.IsDisplay) {
                realName = getString(R.string.AuthControl_HideMessage);
            }
        }
        nameTextview.setText(realName);

        TextView Mobile = (TextView) root.findViewById(R.id.textMobile);
        String mobile = currentUser.Mobile;
        // When settings exist, a hidden Mobile setting wins. Otherwise a null phone stays null,
        // and a non-null phone is masked under the same conditions as elsewhere in this screen.
        if (filedSettingPermissionMap != null) {
            EventFiledSetting filedSetting = filedSettingPermissionMap.get("Mobile");

            if (filedSetting != null && !filedSetting.IsDisplay) {
                mobile =  getString(R.string.AuthControl_HideMessage);
            } else if (currentUser.Mobile == null) {
                mobile = currentUser.Mobile;
            } else {
                if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4)
                        || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                    if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() <11){
                        mobile = MobileUtils.getMobile(currentUser.Mobile);
                    }else {
                        Pattern pattern = Pattern.compile( "^(.+?)(.{4})(.{4})$" );
                        Matcher mch=pattern.matcher( currentUser.Mobile );
                        if (mch.find()) {
                            mobile = mch.group( 1 ) +"****"+mch.group( 3 );
                        }else {
                            mobile = "" + currentUser.Mobile;
                        }

                    }
                } else {
                    mobile = currentUser.Mobile;
                }
            }
        } else if (currentUser.Mobile == null) {
            mobile = currentUser.Mobile;
        } else {
            if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4)
                    || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() <11){
                    mobile = MobileUtils.getMobile(currentUser.Mobile);
                }else {
                    Pattern pattern = Pattern.compile( "^(.+?)(.{4})(.{4})$" );
                    Matcher mch=pattern.matcher( currentUser.Mobile );
                    if (mch.find()) {
                        mobile = mch.group( 1 ) +"****"+mch.group( 3 );
                    }else {
                        mobile = "" + currentUser.Mobile;
                    }

                }
            } else {
                mobile =  currentUser.Mobile;
            }
        }

        Mobile.setText(mobile);


        TextView okButton = (TextView) root.findViewById(R.id.dialog_ok);

        okButton.setText(R.string.queren);
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });


        app.PlayRepeat();
    }

    /**
     * Field display and edit settings keyed by FieldName, built in onCreate. It is null when the
     * app has no settings.
     */
    public Map<String, EventFiledSetting> filedSettingPermissionMap;

    /**
     * Loads the attendee, shows the success or repeat state and builds the list with its footer.
     * The steps depend on each other: initView creates the views first, and the adapter is built
     * before the footer because addFootView reads the adapter's settings map.
     */
    private void resultSuccess() {
        app = (MyApp) getApplication();
        SignInDisplay = app.SignInDisplay;
        boolean isRepeat = intent.getBooleanExtra("IsRepeat", false);
        EventUser tmp = (EventUser) intent.getSerializableExtra("Data");
        // initView must run before the rlRepeat and rlSuccess visibility calls below, which would
        // otherwise hit null views.
        initView();
        // A Serializable "Data" extra wins. The Parcelable "userevent" extra is used only when
        // "Data" is absent.
        if (null != tmp) {
            this.currentUser = tmp;
        } else {
            this.currentUser = getIntent().getParcelableExtra("userevent");
        }

        // A repeat shows the popup when the spot has unpaid or custom messages, and a toast
        // otherwise. A first sign-in shows the popup only in the message case.
        if (isRepeat) {
            rlRepeat.setVisibility(View.VISIBLE);
            rlSuccess.setVisibility(View.GONE);

            if (spot != null && (spot.ShowNotPayMessage || spot.ShowUseDefineMessage)) {
                dialogPayOtherRepeat(true);
            } else {
                myToast(getString(R.string.signinRepeat));
            }
        } else {
            rlRepeat.setVisibility(View.GONE);
            rlSuccess.setVisibility(View.VISIBLE);

            if (spot != null && (spot.ShowNotPayMessage || spot.ShowUseDefineMessage)) {
                dialogPayOtherRepeat(false);
            }
        }
        // Stores the name of the last signed-in attendee in the application object.
        app.lastSignUser = currentUser.RealName;

        // In WLAN mode the categories come straight from the app. Otherwise they are parsed from
        // the JoinCates2 JSON with Gson.
        if (app.isWlanMode) {
            JoinCates = app.JoinCates;
        } else {
            JoinCates = (List<JoinCate>) app.Api.gson.fromJson(app.JoinCates2,
                    new TypeToken<List<JoinCate>>() {
                    }.getType());
        }

        // Picks the field definitions of the category whose CateId equals the attendee's
        // JoinCateId. The first match wins.
        if (JoinCates != null) {
            for (JoinCate tmp1 : JoinCates) {
                if (tmp1.CateId == currentUser.JoinCateId) {
                    currentEventPool = tmp1.JoinFields;
                    break;
                }
            }
        }
        // With no matching category, or one that has no fields, the first category's fields are
        // used so the footer and speech still have definitions.
        if (currentEventPool == null || currentEventPool.size() == 0) {
            if (JoinCates != null && JoinCates.size() > 0) {
                currentEventPool = JoinCates.get(0).JoinFields;
            }
        }


        // Builds two parallel lists: currentSpotField holds the row keys or labels, and
        // dispalyFieldName holds the field names the item click checks permissions against. Both
        // are indexed by the same list position.
        if (null == app.CurrentSpotField || app.CurrentSpotField.isEmpty()) {

            currentSpotField = new ArrayList<>();
            // With nothing configured, three default labels are paired in order with RealName,
            // Company and PosStatusEx.
            if (TextUtils.isEmpty(app.SignInDisplayFieldName)) {
                //默认字段
                currentSpotField.add("姓名");
                currentSpotField.add("公司");
                currentSpotField.add("职位");
                if (dispalyFieldName == null) {
                    dispalyFieldName = new ArrayList<>();
                }
                dispalyFieldName.add("RealName");
                dispalyFieldName.add("Company");
                dispalyFieldName.add("PosStatusEx");

            } else {
                // Labels are taken from the {…} tokens of SignInDisplayFieldName.
                // buildDisplayFieldName parses the same string, so in this branch both lists have
                // equal contents.
                Pattern pattern = Pattern.compile("(\\{[^\\}]*\\})");
                Matcher matcher = pattern.matcher(app.SignInDisplayFieldName);
                List<String> displayNameList = new ArrayList<>();

                while (matcher.find()) {
                    String variable = matcher.group();
                    String temp = variable.replace("{", "").replace("}", "").trim();
                    displayNameList.add(temp);
                }
                currentSpotField.addAll(displayNameList);
                buildDisplayFieldName();
            }
        } else {
            // Spot-specific labels come from app.CurrentSpotField. The field names still come from
            // SignInDisplayFieldName and form an empty list when that string is blank.
            currentSpotField = new ArrayList<>();
            currentSpotField.addAll(app.CurrentSpotField);
            buildDisplayFieldName();
        }


        int spotAction = app.SpotAction;

        // The adapter must exist before addRoomNameByListFoot runs, because footer rows read
        // adapter.filedSettingPermissionMap in spot mode. The footer is added before setAdapter,
        // which older Android versions require for list footers.
        adapter = new SigninSuccessUserDetailAdapter(this, currentSpotField, dispalyFieldName, JoinCates, currentUser, currentEventPool);
        addRoomNameByListFoot();
        lvSignResultUserInfo.setAdapter(adapter);


        // Only the head image, TrackingCode and IsPaid rows react to a tap. Each one runs three
        // checks in order: field setting, role, then mode.
        lvSignResultUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // In spot mode, a field whose setting exists but is not both displayed and
                // editable blocks the action and shows the no-permission alert.
                boolean isPermission = true;
                if (MyApp.getInstance().isSpot) {
                    Map<String, EventFiledSetting> filedSettingPermissionMap = adapter.filedSettingPermissionMap;
                    if (filedSettingPermissionMap != null) {
                        EventFiledSetting filedSetting = filedSettingPermissionMap.get(dispalyFieldName.get(position));
                        if (filedSetting != null && !(filedSetting.IsDisplay && filedSetting.IsEdit)) {
                            isPermission = false;
                        }
                    }
                }

                // The bound check drops taps on positions past the label list, such as the footer.
                if (currentSpotField != null && position < currentSpotField.size()) {
                    // A photo change needs JoinEdit and is not started in WLAN mode.
                    // setImageHeader then starts the camera and crop chain.
                    if ("EventUserJoinImage".equals(currentSpotField.get(position).trim())) {
                        //改头像
                        if (!isPermission) {
                            new com.belredex.view.AlertDialog(SignResultActivity.this).builder().setMsg(R.string.not_permission_msg).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                            return;
                        } else if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinEdit)) {
                            PublicMehod.showPermissionDialog(SignResultActivity.this);
                            return;
                        } else if (!app.isWlanMode) {
                            setImageHeader();
                        }


                    } else if ("TrackingCode".equals(currentSpotField.get(position).trim())) {
                        // Tracking code matching needs the same field and JoinEdit checks and
                        // opens the scanner in match mode. Nothing happens in WLAN mode.
                        if (!isPermission) {
                            new com.belredex.view.AlertDialog(SignResultActivity.this).builder().setMsg(R.string.not_permission_msg).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                            return;
                        } else if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinEdit)) {
                            PublicMehod.showPermissionDialog(SignResultActivity.this);
                            return;
                        } else if (!app.isWlanMode) {
                            trackingCode();
                        }

                    } else if ("IsPaid".equals(currentSpotField.get(position).trim())) {
                        // The payment toggle needs JoinSetPay. Unlike the other two rows it also
                        // runs in WLAN mode, where PayStatusTask uses the LAN API.
                        if (!isPermission) {
                            new com.belredex.view.AlertDialog(SignResultActivity.this).builder().setMsg(R.string.not_permission_msg).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                            return;
                        } else if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinSetPay)) {
                            PublicMehod.showPermissionDialog(SignResultActivity.this);
                            return;
                        } else {
                            changePayStatus();
                        }
                    }
                }

            }
        });
    }

    /**
     * 创建显示再设备上的字段名称
     */
    private void buildDisplayFieldName() {


        // Always replaces the list. The field names are the trimmed {…} tokens of
        // SignInDisplayFieldName, in order, and the list is empty when that string is blank.
        dispalyFieldName = new ArrayList<>();

        if (!TextUtils.isEmpty(app.SignInDisplayFieldName)) {
            Pattern pattern = Pattern.compile("(\\{[^\\}]*\\})");
            Matcher matcher = pattern.matcher(app.SignInDisplayFieldName);
            List<String> displayNameList = new ArrayList<>();

            while (matcher.find()) {
                String variable = matcher.group();
                String temp = variable.replace("{", "").replace("}", "").trim();
                displayNameList.add(temp);
            }
            dispalyFieldName.addAll(displayNameList);
        }

    }


    /**
     * Row keys or labels shown by the adapter, at the same indices as dispalyFieldName.
     */
    private List<String> currentSpotField;

    /**
     * Field names used for permission lookups on list taps, at the same indices as
     * currentSpotField.
     */
    private List<String> dispalyFieldName;

    /**
     * Field definitions for the attendee's category. Footer rows and voice text use it to map
     * field names to display names and types.
     */
    private List<JoinField> currentEventPool;

    /**
     * Current footer layout. Keeping the reference lets addRoomNameByListFoot remove it before
     * adding a new one.
     */
    LinearLayout liear;

    /**
     * Rebuilds the list footer from the current currentUser. It is called again after every edit
     * result, and removing the old footer first keeps repeated calls from stacking duplicate rows.
     */
    private void addRoomNameByListFoot() {
        //移除旧的底部布局后重新添加
        if (liear != null) {
            lvSignResultUserInfo.removeFooterView(liear);
        }

        liear = new LinearLayout(this);
        liear.setOrientation(LinearLayout.VERTICAL);
        liear.setGravity(Gravity.CENTER_VERTICAL);
        liear.setBackgroundColor(Color.TRANSPARENT);
        liear.setPadding(0, 40, 0, 0);


        // Each name in app.roomDisplayName that matches a field definition by FieldName becomes an
        // editable value row. Names with no match become label-only rows.
        if (app.roomDisplayName != null && app.roomDisplayName.size() > 0) {
            for (int i = 0; i < app.roomDisplayName.size(); i++) {
                String str = app.roomDisplayName.get(i);
                JoinField joinField = findFieldNameByFieldName(str);
                if (joinField != null) {
                    addFootView(liear, joinField);
                } else {
                    addFootView(liear, str);
                }
            }
        }

        // The signature row is added last and only when the spot enables mobile signatures.
        if (spot != null && spot.MobileEnableSignature) {
            addSignPadView(liear);
        }

        // The new footer is attached to the list view.
        lvSignResultUserInfo.addFooterView(liear);

    }

    /**
     * 添加签名图片一栏
     */
    private void addSignPadView(LinearLayout liear1) {

        // Adds a row that shows the signature image or lets the operator record one. The image
        // location is captured when the row is built, which is why the footer is rebuilt after the
        // signature screen returns.
        View orderView = LayoutInflater.from(this).inflate(R.layout.sign_in_success_user_detail_item, null);
        TextView tv_signin_success_left = (TextView) orderView.findViewById(R.id.tv_signin_success_left);
        ImageView joinImage = (ImageView) orderView.findViewById(R.id.joinImage);
        ImageView right_icon = (ImageView) orderView.findViewById(R.id.right_icon);

        tv_signin_success_left.setText("签名图片");
        right_icon.setVisibility(View.VISIBLE);


        // Path resolution: an http prefix is used as is. A path containing "/Uploads" gets the
        // IMAGEPATH prefix and a 100px-height thumbnail query for display. Any other path with a
        // slash gets LOCALIMAGEPATH. A bare name is served through the FILE_URL format with path
        // and eid query values.
        String imagePath = "";
        String signPath = currentUser.SignImagePath;
        Log.d("SignPadActivity", "SignImagePath = " + signPath);
        if (!TextUtils.isEmpty(signPath)) {
            joinImage.setVisibility(View.VISIBLE);
            if (signPath.startsWith("http") || signPath.startsWith("https")) {
                imagePath = signPath;
                ImageLoader.getInstance().displayImage(imagePath, joinImage);
            } else {
                if (signPath.contains("/")) {
                    if (signPath.contains("/Uploads")) {
                        imagePath = Constants.IMAGEPATH + signPath;
                        ImageLoader.getInstance().displayImage(imagePath + "?iopcmd=thumbnail&type=5&height=" + 100, joinImage);
                    } else {
                        imagePath = Constants.LOCALIMAGEPATH + signPath;
                        ImageLoader.getInstance().displayImage(imagePath, joinImage);
                    }
                } else {
                    imagePath = String.format(WlanPrefDef.FILE_URL, MyApp.getInstance().LoginName)
                            + "?path=" + signPath + "&eid=" + MyApp.getInstance().CurrentEventId;
                    ImageLoader.getInstance().displayImage(imagePath, joinImage);
                }

            }
        }

        // Tapping the row records a new signature when none exists, using request 400. Otherwise
        // it opens the full image; the thumbnail query is used only for the small preview.
        final String finalImagePath = imagePath;
        orderView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(signPath)) {
                Intent intent = new Intent(SignResultActivity.this, SignPadActivity.class);
                if (null != currentUser) {
                    intent.putExtra("name", currentUser.RealName);
                }
                intent.putExtra("currentUser", currentUser);
                startActivityForResult(intent, 400);
            } else {
                if (!TextUtils.isEmpty(finalImagePath)) {
                    Intent intent = new Intent(SignResultActivity.this, ShowImageActivity.class);
                    intent.putExtra("path", finalImagePath);
                    startActivity(intent);
                }
            }
        });

        // Tapping the image itself always opens the full view when a path was resolved.
        joinImage.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(finalImagePath)) {
                Intent intent = new Intent(SignResultActivity.this, ShowImageActivity.class);
                intent.putExtra("path", finalImagePath);
                startActivity(intent);
            }
        });


        liear1.addView(orderView);
    }

    /**
     * Label-only footer row for a configured name that has no field definition. The value side
     * stays empty and the row has no click handler.
     */
    private void addFootView(LinearLayout liear, String str) {
        View orderView = LayoutInflater.from(this).inflate(R.layout.room_item_layout, null);


        TextView tv_signin_success_left = (TextView) orderView.findViewById(R.id.tv_signin_success_left);
        TextView tv_signin_success_right = (TextView) orderView.findViewById(R.id.tv_signin_success_right);


        tv_signin_success_left.setText(str);

        liear.addView(orderView);
    }

    /**
     * Footer row showing one field's value and opening the field editor on tap. Values come from
     * three sources: ExtraFields for Hotel, masking rules for Mobile, and otherwise a public
     * EventUser field, falling back to ExtraFields when no such field exists.
     */
    private void addFootView(LinearLayout liear, JoinField joinField) {
        View orderView = LayoutInflater.from(this).inflate(R.layout.room_item_layout, null);

        final TextView tv_signin_success_left = (TextView) orderView.findViewById(R.id.tv_signin_success_left);
        final TextView tv_signin_success_right = (TextView) orderView.findViewById(R.id.tv_signin_success_right);


        tv_signin_success_left.setText(joinField.DisplayName);
        try {
            // Hotel is always read from ExtraFields, even though the lookup uses the same key as
            // the other fields.
            if ("Hotel".equals(joinField.FieldName)) {
                tv_signin_success_right.setText(currentUser.ExtraFields.get(joinField.FieldName));
            } else if ("Mobile".equals(joinField.FieldName)) {
                // Mobile masking matches the rest of this screen. Numbers of 5 to 10 characters go
                // through MobileUtils, and longer ones go through the keep-last-four regex.
                if (null != currentUser.Mobile) {
                    if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4)
                            || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                        if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() <11){
                            String t = MobileUtils.getMobile(currentUser.Mobile);
                            tv_signin_success_right.setText(t);
                        }else {
                            Pattern pattern = Pattern.compile( "^(.+?)(.{4})(.{4})$" );
                            Matcher mch=pattern.matcher( currentUser.Mobile );
                            if (mch.find()) {
                                tv_signin_success_right.setText(mch.group( 1 ) +"****"+mch.group( 3 ));
                            }else {
                                tv_signin_success_right.setText(""+currentUser.Mobile);
                            }

                        }
                    } else {
                        tv_signin_success_right.setText(""+currentUser.Mobile);
                    }
                } else {
                    tv_signin_success_right.setText(""+currentUser.Mobile);
                }
            } else {
                // getField finds only public fields. A name that is not a public EventUser field
                // throws NoSuchFieldException and is handled by the ExtraFields branch below.
                // FieldType 4 and 110 values are passed through TimesUtils.getExtraFieldsTime.
                Object fieldValue = currentUser.getClass().getField(joinField.FieldName).get(currentUser);
                String right = fieldValue == null ? null : fieldValue.toString();
                if (joinField.FieldType == 4 || joinField.FieldType == 110) {
                    right = TimesUtils.getExtraFieldsTime(right);
                    tv_signin_success_right.setText(right);
                } else {
                    tv_signin_success_right.setText(right);
                }
            }
        } catch (NoSuchFieldException e) {

            // Extra-field fallback: type 4 is formatted as a time and type 110 as a date before
            // display.
            String right = currentUser.ExtraFields.get(joinField.FieldName);
            if (joinField.FieldType == 4)
                right = TimesUtils.getExtraFieldsTime(right);
            if (joinField.FieldType == 110)
                right = TimesUtils.getExtraFieldsDate(right);
            Log.d("123", "----->>>joinField.FieldName = " + joinField.FieldName
                    + " :::: " + joinField.DisplayName + ":::: " + right);
            tv_signin_success_right.setText(right);

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // In spot mode, a field whose display setting is off shows the hidden-field text in place
        // of the value that was set above.
        if (MyApp.getInstance().isSpot) {
            Map<String, EventFiledSetting> filedSettingPermissionMap = adapter.filedSettingPermissionMap;
            if (filedSettingPermissionMap != null) {
                EventFiledSetting filedSetting = filedSettingPermissionMap.get(joinField.FieldName);
                if (filedSetting != null && !filedSetting.IsDisplay) {
                    tv_signin_success_right.setText(getString(R.string.AuthControl_HideMessage));
                }
            }


        }

        // Editing needs checks to pass first. Spot mode checks the field's display and edit flags,
        // then the role for the field: JoinSetPay for IsPaid, JoinSetSign for IsSignIn, JoinEdit
        // for all others. Outside spot mode these checks are skipped.
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MyApp.getInstance().isSpot) {
                    Map<String, EventFiledSetting> filedSettingPermissionMap = adapter.filedSettingPermissionMap;
                    if (filedSettingPermissionMap != null) {
                        EventFiledSetting filedSetting = filedSettingPermissionMap.get(joinField.FieldName);
                        if (filedSetting != null && (!filedSetting.IsDisplay || !filedSetting.IsEdit)) {
                            new com.belredex.view.AlertDialog(SignResultActivity.this).builder().setMsg(R.string.not_permission_msg).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                            return;
                        }
                    }



                    // Payment and sign-in status have their own roles. Every other field falls
                    // through to the general edit role.
                    if ("IsPaid".equals(joinField.FieldName)) {//是否支付
                        if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinSetPay)) {
                            PublicMehod.showPermissionDialog(SignResultActivity.this);
                            return;
                        }
                    } else if ("IsSignIn".equals(joinField.FieldName)) {//是否签到
                        if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinSetSign)) {
                            PublicMehod.showPermissionDialog(SignResultActivity.this);
                            return;
                        }
                    } else {//其他
                        if (!"IsSignIn".equals(joinField.FieldName) && !"IsPaid".equals(joinField.FieldName)) {
                            if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinEdit)) {
                                PublicMehod.showPermissionDialog(SignResultActivity.this);
                                return;
                            }
                        }
                    }


                }


                // When full phone numbers are restricted, the Mobile row silently ignores taps in
                // every mode.
                if ("Mobile".equals(joinField.FieldName)) { // 限制查看完整手机号时不可编辑
                    if ("True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                        return;
                    }

                }
                // A FieldType 170 field is locked with a dialog once the attendee has at least one
                // order id.
                if (joinField.FieldType == 170) {
                    //已有订单时不可编辑
                    if (currentUser.OrderIdList != null && currentUser.OrderIdList.length != 0) {
                        PublicMehod.showFieldDialog(SignResultActivity.this);
                        return;
                    }
                }
                // The shown text is recorded before the first edit, so oldFieldMap keeps the value
                // the field had when it was first opened.
                if (!oldFieldMap.containsKey(joinField.FieldName)) {
                    oldFieldMap.put(joinField.FieldName, tv_signin_success_right.getText().toString());
                }
                // The field editor gets the shown value, its label, the field name and type, the
                // options, the extra object and the whole user. It returns result code 1000 with
                // the updated user for request 300.
                Intent intent = new Intent(SignResultActivity.this, RoomFieldEditActivity.class);
                intent.putExtra("field_value", tv_signin_success_right.getText().toString());
                intent.putExtra("field_key", tv_signin_success_left.getText().toString());
                intent.putExtra("FieldName", joinField.FieldName);
                intent.putExtra("currentUser", currentUser);
                intent.putExtra("fieldType", joinField.FieldType);
                intent.putExtra("fieldOptions", joinField.Options);
                intent.putExtra("extraObject", joinField.ExtraObject);

                startActivityForResult(intent, 300);
            }
        });

        liear.addView(orderView);
    }


    /**
     * Returns the first definition in currentEventPool whose DisplayName equals the argument, or
     * null when the pool is empty or nothing matches.
     */
    private JoinField findFieldNameByDisplayName(String displayName) {

        if (currentEventPool != null && currentEventPool.size() > 0) {
            for (int i = 0; i < currentEventPool.size(); i++) {
                JoinField joinField = currentEventPool.get(i);
                if (displayName.equals(joinField.DisplayName)) {
                    return joinField;
                }
            }
        }

        return null;
    }


    /**
     * Returns the first definition whose FieldName equals the argument, or null when the pool is
     * empty or nothing matches.
     */
    private JoinField findFieldNameByFieldName(String displayName) {

        if (currentEventPool != null && currentEventPool.size() > 0) {
            for (int i = 0; i < currentEventPool.size(); i++) {
                JoinField joinField = currentEventPool.get(i);
                if (displayName.equals(joinField.FieldName)) {
                    return joinField;
                }
            }
        }

        return null;
    }


    /**
     * Starts the background payment flip for currentUser.
     */
    private void changePayStatus() {
        new PayStatusTask().execute();
    }

    /**
     * Opens the scanner in match mode with the attendee's JoinId, UUId and EventUserId, so a
     * scanned code can be attached to this attendee.
     */
    private void trackingCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("JoinId", currentUser.JoinId);
        intent.putExtra("isMatchMode", true);
        intent.putExtra("uuid", currentUser.UUId);
        intent.putExtra("eventuserid", currentUser.EventUserId);

        startActivity(intent);
    }



    /**
     * 更换头像
     */
    private void setImageHeader() {
        // The camera is started only when external storage is mounted, and the capture is written
        // to mHeadImgFile. Any exception while preparing the intent shows the camera-failure toast
        // instead.
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 有SD卡
                Intent takeHeadImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                createHeadImgFile();
                Uri imageFileUri = UriUtils.parseUri(this, mHeadImgFile);
                takeHeadImageIntent.putExtra("orientation", 0); // 系统参数，定义了照片应如何显示在屏幕上
                takeHeadImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri); // 指定图片存储到SD卡的哪里
                startActivityForResult(takeHeadImageIntent, REQUESTCODE_MODIFY_HEADIMG_GRAPH);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.camera_init_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {

        // Continue optionally reopens a scanner, posts the current user on EventBus, stops the
        // voice output and closes the screen.
        super.onClick(view);

        switch (view.getId()) {

            case R.id.btn_continue:
                // In continuous mode the card scanner is reopened only when this screen came from
                // it with fromId "card". showCardScan is true only outside WLAN mode with
                // SIGN_MODE 1.
                if (isContune) {//是否是连扫
                    Intent intent = new Intent(this, CaptureActivity.class);
                    if ("card".equals(fromId) && isFromCardCaptureActivity)
                        intent = new Intent(this, CardCaptureActivity.class);

                    if (!app.isWlanMode && app.SIGN_MODE == 1) {
                        intent.putExtra("showCardScan", true);
                    } else {
                        intent.putExtra("showCardScan", false);
                    }
                    startActivity(intent);
                }

                // The current user is posted on the default EventBus every time Continue is
                // pressed, whether or not continuous scanning is on.
                EventBus.getDefault().post(currentUser);

                stopVoice();
                finish();
                break;
            // Records a signature with request 400. The result arrives with result code 1000.
            case R.id.btn_continue_signpad:
                //录入签名
                Intent intent = new Intent(this, SignPadActivity.class);
                if (null != currentUser) {
                    intent.putExtra("name", currentUser.RealName);
                }
                intent.putExtra("currentUser", currentUser);
                startActivityForResult(intent, 400);
                break;
            case R.id.img_back:
                finish();
                break;

            // The detail screen gets the user as Gson JSON under "userinfo" and returns an
            // "eventuser" extra with RESULT_OK for request 5000.
            case R.id.selectEventLabel:
                String currentUserString = app.Api.gson.toJson(currentUser);
                Intent intent1 = new Intent(this, UserDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("userinfo", currentUserString);
                intent1.putExtras(mBundle);
                startActivityForResult(intent1, 5000);
                break;

        }

    }


    /**
     * Sends the captured file path, the originating request code and the JoinId to the crop screen
     * with request 203. The data argument is not read. A null mHeadImgFile ends in the catch block
     * and shows the crop-error toast.
     */
    private void openHeadImageCorpper(Intent data, int requestCode) {
        try {
            Intent intent = new Intent(this, ModifyCropNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(HEAD_IMAGE_TYPE_KEY, requestCode);
            bundle.putString(HEAD_IMAGE_PATH_KEY, mHeadImgFile.getAbsolutePath());

            intent.putExtras(bundle);
            intent.putExtra("eventUserId", "" + currentUser.JoinId);
            startActivityForResult(intent, REQUESTCODE_MODIFY_HEADIMG_CROPPER);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.crop_headimg_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Handles three groups of results. RESULT_OK covers photo crop, photo capture and the detail
     * screen. Result code 1000 covers the field editor and the signature pad. Result code 2000 for
     * request 1000 is the design chooser before printing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("123", "-------->>>resultCode = " + resultCode + "：：：requestCode = " + requestCode);

        if (resultCode == Activity.RESULT_OK) {
            // The cropper returns the uploaded image URL. An empty URL or a null user leaves
            // everything unchanged.
            if (requestCode == REQUESTCODE_MODIFY_HEADIMG_CROPPER) {
                final String urlPath = data.getStringExtra("urlPath");
                if (!TextUtils.isEmpty(urlPath)) {
                    if (null != currentUser) {

                        if (app.IsOpenFaceSign) {
                            new UpdateFaceApiTask(currentUser.JoinId).execute();
                        }

                        // In SIGN_MODE 2 the change from the old to the new image path is logged
                        // and saved before the field is overwritten. The order matters because the
                        // old value must still be read.
                        if (app.SIGN_MODE == 2) {
                            ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, currentUser, "EventUserJoinImage", "" + currentUser.EventUserJoinImage, "" + urlPath);
                            //保存修改日志到数据库中
                            MyApp.getInstance().Api.db.saveJoinModifyLogs(joinModifyLogs);
                        }

                        currentUser.EventUserJoinImage = urlPath;

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            } else if (requestCode == REQUESTCODE_MODIFY_HEADIMG_GRAPH) {
                // A finished camera capture goes straight to the cropper.
                openHeadImageCorpper(data, requestCode);
            }
            // The detail screen may have changed anything, so both the adapter's user and the
            // footer are refreshed.
            if (requestCode == 5000) {
                currentUser = (EventUser) data.getSerializableExtra("eventuser");
                if (adapter != null) {
                    adapter.updateUser(currentUser);
                    adapter.notifyDataSetChanged();
                }
                addRoomNameByListFoot();
            }
        } else if (resultCode == 1000) {
            //字段编辑返回
            if (requestCode == 300) {
                // The field editor returns the whole updated user, and the footer is rebuilt so
                // every row shows the returned values.
                currentUser = (EventUser) data.getSerializableExtra("currentUser");
                addRoomNameByListFoot();
            }
            //录入签名返回
            if (requestCode == 400) {
                // After the signature pad, SIGN_MODE 2 or 3 logs the old and new signature paths.
                // The footer and the signature button label are then refreshed from the new
                // SignImagePath.
                currentUser = (EventUser) data.getSerializableExtra("currentUser");
                String oldSignImagePath = data.getStringExtra("oldSignImagePath");
                if (app.SIGN_MODE == 2 || MyApp.getInstance().SIGN_MODE == 3) {
                    String signImagePath = currentUser.SignImagePath;
                    ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, currentUser, "SignImagePath", "" + oldSignImagePath, "" + signImagePath);
                    MyApp.getInstance().Api.db.saveJoinModifyLogs(joinModifyLogs);
                    Log.d("1234", "=======>>保存修改日志：" + signImagePath);
                }
                addRoomNameByListFoot();
                // Uses the same visibility rule as onCreate: the button shows only for a
                // signature-enabled spot of type 0.
                if (spot != null && spot.MobileEnableSignature && spot.SpotType == 0) {
                    if (currentUser != null && !TextUtils.isEmpty(currentUser.SignImagePath)) {
                        btnContinuePad.setText("重新录入签名");
                    } else {
                        btnContinuePad.setText("录入签名");
                    }
                    btnContinuePad.setVisibility(View.VISIBLE);
                } else {
                    btnContinuePad.setVisibility(View.GONE);
                }
            }
        } else if (resultCode == 2000 && requestCode == 1000) {
            //选择设计后进行在线打印
            long designId = data.getLongExtra("DesignId", -1L);
            // A missing DesignId becomes -1 and is passed on to the print request as is.
            Log.e("123", "-------->>>DesignId = " + designId);
            new OnlinePrintTask(designId).execute();
        }

    }


    /**
     * Prints through the LAN API for the current attendee. An empty result shows the print-success
     * toast, and any other text is shown as the error.
     */
    private class PrintTask extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            String  resp = app.wlanApi.getPrint(app.CurrentEventId, currentUser.JoinId, app.CurrentSpotId);
            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (TextUtils.isEmpty(s)) {
                Toast.makeText(SignResultActivity.this, getString(R.string.Print_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SignResultActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onInventory(String s) {

    }

    private void dialogPayOtherSuccess() {
    }

    /**
     * Registers the attendee's face from an uploaded head image. Only paths containing
     * "/Uploads/Files" are used. The steps are chained: detect faces, remove the attendee from the
     * crowd, delete the person, then create it again from the first detected face. Each step
     * starts only inside the previous one's onResponse, and a failure ends the chain without
     * notice.
     */
    @Deprecated
    private void createPeople(final String headIconPath) {

        if (null == headIconPath) {
            return;
        }

        if (TextUtils.isEmpty(headIconPath) || !headIconPath.contains("/Uploads/Files")) {
            return;
        }

        // The image URL is the IMAGEPATH prefix plus the stored path. Only the first detected face
        // is used.
        CheckAPI.checkingImageUrl(Constants.IMAGEPATH + headIconPath, null, null).enqueue(new Callback<FaceAttrs>() {
            @Override
            public void onResponse(Call<FaceAttrs> call, Response<FaceAttrs> response) {
                FaceAttrs faceAttrs = response.body();
                if (null != faceAttrs) {

                    List<Face> faceList = faceAttrs.getFace();
                    if (null != faceList && faceList.size() > 0) {
                        final Face target = faceList.get(0);
                        String cowdId = app.cowdId;

                        // The JoinId serves as the person id, so removing and deleting it first
                        // lets the new face replace any earlier one.
                        CheckAPI.crowdRemove(cowdId, currentUser.JoinId + "").enqueue(new Callback<CrowdAddAndRemove>() {
                            @Override
                            public void onResponse(Call<CrowdAddAndRemove> call, Response<CrowdAddAndRemove> response) {

                                CheckAPI.peopleDelete(currentUser.JoinId + "").enqueue(new Callback<PeopleDelete>() {
                                    @Override
                                    public void onResponse(Call<PeopleDelete> call, Response<PeopleDelete> response) {
                                        createPeople(target);
                                    }

                                    @Override
                                    public void onFailure(Call<PeopleDelete> call, Throwable t) {

                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<CrowdAddAndRemove> call, Throwable t) {

                            }
                        });


                    }
                }
            }

            @Override
            public void onFailure(Call<FaceAttrs> call, Throwable t) {
            }
        });
    }

    /**
     * Creates the person from the detected face id under the attendee's JoinId in the app's crowd.
     */
    @Deprecated
    private void createPeople(Face target) {
        String cowdId = app.cowdId;
        CheckAPI.peopleCreate(target.getFace_id(), currentUser.JoinId + "", null, cowdId).enqueue(new Callback<PeopleCreate>() {
            @Override
            public void onResponse(Call<PeopleCreate> call, Response<PeopleCreate> response) {
                StringUtils.isEquals(response.body().getRes_code(), "0000");
            }

            @Override
            public void onFailure(Call<PeopleCreate> call, Throwable t) {
            }
        });
    }




    /**
     * 创建拍照头像的保存文件
     */
    private void createHeadImgFile() {
        // Always uses the same file name in the HeadImg directory, so each capture overwrites the
        // previous one. If storage is not mounted, mHeadImgFile is left unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 有SD卡
            File mPhotoPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/31QD/HeadImg");
            if (!mPhotoPath.exists()){
                mPhotoPath.mkdirs();
            }
            mHeadImgFile = new File(mPhotoPath, "image_name_default.jpg");
        }
    }

    /**
     * Builds the spoken text from the per-spot voice setting stored under a key that ends with
     * CurrentSpotId. A default VoiceSetting is used when nothing is stored. Each {DisplayName}
     * placeholder listed in the content is replaced with the attendee's value.
     */
    @Deprecated
    private void speak() {
        String audio = PrefDef.get("voice_screen_setting_" + MyApp.getInstance().CurrentSpotId, null);
        VoiceSetting voiceSetting;
        if (!TextUtils.isEmpty(audio)) {
            voiceSetting = new Gson().fromJson(audio, VoiceSetting.class);
        } else {
            voiceSetting = new VoiceSetting();
        }


        List<String> filedDisplayList = filedDisplayList(voiceSetting.Content);
        String result = voiceSetting.Content;
        // Placeholders use display names, so the lookup goes through currentEventPool. System
        // fields are read by reflection and fall back to ExtraFields if that fails.
        for (int i = 0; i < currentEventPool.size(); i++) {
            JoinField joinField = currentEventPool.get(i);
            if (filedDisplayList.contains(joinField.DisplayName)) {
                Boolean isSystemField = EventUser.isSystemFieldMap.get(joinField.FieldName);
                String right = "";
                if (isSystemField != null && isSystemField) {
                    try {
                        right = currentUser.getClass().getDeclaredField(joinField.FieldName).get(currentUser).toString();
                    } catch (Exception e) {
                        right = currentUser.ExtraFields.get(joinField.FieldName);
                    }
                } else {
                    right = currentUser.ExtraFields.get(joinField.FieldName);
                }

                result = result.replace("{" + joinField.DisplayName + "}", right);
            }
        }
        Log.e("synthesizer", "======>>>synthesizer = " + synthesizer);
        // The text is spoken only when synthesizer has been set.
        if (synthesizer != null) {
            synthesizer.speak(result);
        }
    }

    /**
     * Message 2 is only logged. All messages, including 2, are then passed to the base handler.
     */
    @Override
    protected void handle(Message msg) {
        if (msg.what == 2) {
            Log.e("synthesizer", "======>>>INIT_SUCCESS");
        }

        super.handle(msg);
    }


    /**
     * Starts a sign-in from the code box. Empty input shows a centred hint, and the box is cleared
     * once the task has started.
     */
    private void DoSignIn() {
        // While a sign-in is in progress, new input is discarded by clearing the box, so two
        // requests do not run at once.
        if (isSignRuning) {
            editCode.setText("");
            return;
        }
        code = editCode.getText().toString();

        if (code.length() == 0) {
            Toast tmp = Toast.makeText(this, getString(R.string.tips_signinput), Toast.LENGTH_SHORT);
            tmp.setGravity(Gravity.CENTER, 0, 0);
            tmp.show();
            return;
        }
        // The raw code goes through SignCodeUtils.processCode before it is sent. The cleaned code
        // is also kept in the code field.
        code = SignCodeUtils.processCode(code);
        new SignInByCodeTask(false).execute(code);
        editCode.setText("");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Sends a code to the LAN API in WLAN mode and to the online API otherwise, then hands the
     * result to AutoPraseResult. The progress HUD's cancel callback cancels the task.
     */
    private class SignInByCodeTask extends AsyncTask<String, Void, UserListResult>
            implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        boolean fromRFIDAutoType = false;//true 表示是自动读取 RFID 号进行签到。

        public SignInByCodeTask(boolean fromRFIDAutoType) {
            this.fromRFIDAutoType = fromRFIDAutoType;
        }

        @Override
        protected void onPreExecute() {

            mProgressHUD = ProgressHUD.show(SignResultActivity.this, getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        /**
         * cancel(true) interrupts the background call. A cancelled AsyncTask runs onCancelled
         * instead of onPostExecute.
         */
        public void onCancel(DialogInterface dialog) {
            this.cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected UserListResult doInBackground(String... params) {
            // The busy flag is set on the worker thread and cleared in onPostExecute. An empty
            // code returns null, which AutoPraseResult reports as a data error.
            isSignRuning = true;
            if (params == null || params[0].length() < 1)
                return null;
            Log.d("123456", "---->" + params[0]);
            if (app.isWlanMode) {
                return app.wlanApi.SignInByCodeHandler(app.CurrentEventId, app.
                        CurrentSpotId, app.CurrentSpotCounting, params[0]);
            } else {
                return app.Api.SignInByCodeHandler(app.CurrentEventId, app.
                        CurrentSpotId, app.CurrentSpotCounting, params[0]);
            }
        }

        @Override
        protected void onPostExecute(UserListResult result) {

            mProgressHUD.dismiss();
            // The flag is cleared before the result is handled, so a new code can start as soon as
            // this screen reacts.
            isSignRuning = false;

            AutoPraseResult(result, true, fromRFIDAutoType);

        }

    }


    /**
     * Turns a sign-in result into the next screen or a message. It returns "OK" when it navigates,
     * "NO" for rejected scans, and null otherwise. The caller ignores the return value. In jump
     * mode, a single matched record restarts this activity with that record.
     */
    private String AutoPraseResult(UserListResult result, boolean jump, boolean fromRfid) {
        if (result == null) {
            myToast(getString(R.string.tips_getdataerror));
            app.PlayError();
            return null;
        }

        // In WLAN mode a failed result or one with CanScan false is reported with a toast and the
        // error sound.
        if (app.isWlanMode) {
            if (!result.success) {
                myToast(result.message);
                app.PlayError();
                return "NO";
            }

            if (!result.CanScan) {
                myToast(getString(R.string.notcanscan));
                app.PlayError();
                return "NO";
            }
        } else {
            EventUser tmp = null;

            // MessageCode -10 opens the sign-in quota popup and stops there.
            if (result.MessageCode == -10) {
                popupWindowBySginCount(0, -10000);
                return null;
            }

            // An online result with ShouldScan false goes to the error screen with the first
            // record, if any, and the repeat flag. This screen then finishes.
            if (!result.ShouldScan) {
                if (result.data != null && !result.data.isEmpty()) {
                    tmp = result.data.get(0);
                }
                Intent i = new Intent(this, SignErrorActivity.class);
                i.putExtra("Data", tmp);
                i.putExtra("spot", spot);
                i.putExtra("IsRepeat", result.IsRepeat);
                startActivity(i);
                app.PlayError();
                finish();
                return "NO";
            }
        }
        // Failure messages are shown in a dialog, with the error sound, unless the scan came from
        // an automatic RFID read.
        if (!result.success) {
            if (!fromRfid) {//RFID 签到时不提示
                if (this != null && !isFinishing())
                    PublicMehod.showMsgDialog(SignResultActivity.this, result.message);
                app.PlayError();
            }
            return null;
        }

        if (result.data == null || result.data.size() < 1) {
            if (this != null && !isFinishing())
                PublicMehod.showMsgDialog(SignResultActivity.this,"参会人不存在");
            return null;
        }

        // Exactly one record with a positive logId means the sign-in was recorded. This screen is
        // replaced by a new SignResultActivity for that record, and the beep plays only for a
        // first sign-in.
        if (result.data.size() == 1 && result.logId > 0) {
            if (jump) {
                Log.v(BaseConfig.LogKey, "跳转:" + String.valueOf(result.logId));
                EventUser tmp = null;

                if (result != null) {
                    tmp = result.data.get(0);
                }
                try {
                    Intent i = new Intent(this, SignResultActivity.class);
                    i.putExtra("Data", tmp);
                    i.putExtra("spot", spot);
                    i.putExtra("IsRepeat", result.IsRepeat);
                    startActivity(i);
                    finish();
                } catch (Exception ex) {
                    Log.v(BaseConfig.LogKey, "跳转失败:" + ex.toString());
                }
                if (!result.IsRepeat)
                    app.PlayBeep();
            } else {
                Log.v(BaseConfig.LogKey, "不跳转:" + String.valueOf(result.logId));
            }

            return "OK";
        }

        // Several matching records with ShouldScan true open the selection list with the whole
        // result. Otherwise the not-allowed toast is shown.
        if (null != result.data && result.data.size() > 0) {
            if (result.ShouldScan) {
                Intent i = new Intent(getBaseContext(), SignInListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) result);
                i.putExtra("spot", spot);
                i.putExtras(bundle);
                startActivity(i);
                finish();
                return "OK";
            } else {
                myToast(getString(R.string.notcanscan));
                app.PlayError();
            }

        }

        return null;
    }

    /**
     * Shows the quota popup. When spotCount is greater than eventCount, both counts are shown.
     * Otherwise the generic lines are shown. Example: the call with (0, -10000) from
     * AutoPraseResult fails that test, so tv1 and tv2 are shown and the count views are hidden.
     */
    public void popupWindowBySginCount(int eventCount, int spotCount) {
        if (this != null && !this.isFinishing()) {

            final Dialog mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
            final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_by_sign_zero, null);
            ImageView colse = (ImageView) contentView.findViewById(R.id.pop_colse);
            Button tv_buy_count = (Button) contentView.findViewById(R.id.tv_buy_count);

            TextView tv0 = (TextView) contentView.findViewById(R.id.tv0);
            TextView tv1 = (TextView) contentView.findViewById(R.id.tv1);
            TextView tv2 = (TextView) contentView.findViewById(R.id.tv2);
            LinearLayout tv3 = (LinearLayout) contentView.findViewById(R.id.tv3);
            TextView tv31 = (TextView) contentView.findViewById(R.id.tv31);
            TextView tv33 = (TextView) contentView.findViewById(R.id.tv33);
            TextView tv4 = (TextView) contentView.findViewById(R.id.tv4);

            // Each count is followed by the localized "can sign in" text.
            if (spotCount > eventCount) {
                tv31.setText(spotCount + getString(R.string.keqiandao));
                tv33.setText(eventCount + getString(R.string.keqiandao));
                tv0.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.VISIBLE);
                tv4.setVisibility(View.VISIBLE);
                tv1.setVisibility(View.GONE);
                tv2.setVisibility(View.GONE);
            } else {
                tv0.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
                tv4.setVisibility(View.GONE);
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
            }

            // The buy button opens a web form with the user id and current event id filled into
            // its query.
            tv_buy_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SignResultActivity.this, WebActivity.class);
                    intent.putExtra("title", getString(R.string.BuySignInCount));
                    String url = String.format("https://www.vendor.example/Pushings/CustomizedDataForm/index?UserId=%d&BusinessId=%d&ChannelManagementName=电子签到-在线申购-6611191&ModuleName=升级人次",
                            MyApp.getInstance().UserId, MyApp.getInstance().CurrentEventId);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });

            colse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(contentView);
            if (mDialog != null && !this.isFinishing()) {
                mDialog.dismiss();
            }
            mDialog.show();
        }
    }


    /**
     * Flips the attendee's payment status in the background. In WLAN mode the LAN server decides
     * whether the change is saved. In online SIGN_MODE 3 the change goes through a full guest edit
     * with a log entry. Otherwise the status call is made directly.
     */
    public class PayStatusTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        volatile boolean sent;
        // False when the LAN server did not take the change; the online calls keep it locally.
        volatile boolean saved = true;

        @Override
        protected Void doInBackground(Void... params) {

            // The new value is the negation of the current flag. The local flag is changed only
            // after the call returns.
            if (app.isWlanMode) {
                saved = app.wlanApi.setPayStatus(!currentUser.IsPaid, currentUser.JoinId,
                        currentUser.EventId, "IsPaid");
            } else {

                // SIGN_MODE 3 records the old and new values as a modification log and sends it
                // with the user and this device's id.
                if (MyApp.getInstance().SIGN_MODE == 3) {

                    String newDatavalue = "" + !currentUser.IsPaid; //取反后的支付状态
                    String oldDatavalue = "" + currentUser.IsPaid;

                    ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, currentUser, "IsPaid", oldDatavalue, newDatavalue);
                    String eventUserId = DevicesUtils.getDeviceId();
                    app.Api.editGuest(currentUser, eventUserId, joinModifyLogs);
                } else {
                    app.Api.setPayStatus(currentUser.Id, !currentUser.IsPaid, currentUser.JoinId, currentUser.EventId);
                }
            }
            // Marks that the server call finished, so onCancelled can tell whether the change was
            // sent.
            sent = true;
            return null;
        }

        @Override
        protected void onPreExecute() {


            // Opens the progress HUD, which reports a cancel back to this task.
            mProgressHUD = ProgressHUD.show(SignResultActivity.this, getResources().getString(R.string.loading), true, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressHUD.dismiss();
            // The local flag and the list are updated after the background call returns, so the
            // row shows the new status once it was saved.
            if (saved) currentUser.IsPaid = !currentUser.IsPaid;
            adapter.notifyDataSetChanged();

        }

        /**
         * Because onCancel uses cancel(false), the background call still finishes, and AsyncTask
         * then calls this instead of onPostExecute. The local flag is flipped here when the call
         * finished and was accepted.
         */
        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if (sent && saved) {
                currentUser.IsPaid = !currentUser.IsPaid;
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Cancels without interrupting, so a payment change already in flight is not cut off
         * halfway.
         */
        public void onCancel(DialogInterface dialog) {
            this.cancel(false);
            mProgressHUD.dismiss();
        }
    }


    /**
     * Set while a code sign-in is running. DoSignIn checks it to discard input that arrives during
     * that time.
     */
    boolean isSignRuning = false;
    /**
     * Last code entered, after processCode has run on it.
     */
    String code = "";


    /**
     * 在线打印
     */
    private class OnlinePrintTask extends AsyncTask<Void, Void, String> {
        /**
         * Design id sent with the badge print request. 0 is used for retries from the address
         * dialog, and -1 when the chooser returned no id.
         */
        long DesignId ;
        public OnlinePrintTask(long DesignId) {
            this.DesignId = DesignId;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e("123","-------->>>doInBackground = " + DesignId );
            String ip = formatIp();
            Log.d("123", "----->>>ip = " + ip);
            // "ipnull" signals that no printer address is set, and onPostExecute asks for it.
            // Null or empty means the badge printed.
            if (TextUtils.isEmpty(ip)) {
                return "ipnull";
            }
            // The printer host must answer the probe before anything is printed. A failed probe
            // returns the IP-failure message.
            String result = checkIPVaildate("http://" + ip + "/qd");
            Log.d("123", "---2222-->>>result = " + result);
            if ("true".equals(result)) {
                Log.d("123", "---2222-->>>currentUser = " + (currentUser == null));
                if (currentUser == null)
                    return null;

                EventUser eventUser = currentUser;
                if (null != eventUser) {
                    // Prints the current attendee with the chosen design. The result is null on
                    // success or a message.
                    return getPrintV1(app.CurrentEventId, eventUser.JoinId, app.CurrentSpotId, eventUser.uuid, DesignId);
                }
            } else {
                return getString(R.string.IP_fail);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result shows the print-success dialog, "ipnull" opens the address dialog,
            // and any other text is shown as the error.
            if (TextUtils.isEmpty(result)) {
                dialog(getString(R.string.Badge_Prints_Successfully));
            } else {
                if (!result.equals("ipnull"))
                    dialog(result);
                else
                    showPrintSettingsDialog();
            }
        }
    }

}

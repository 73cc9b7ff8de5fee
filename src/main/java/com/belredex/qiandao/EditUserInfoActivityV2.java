/*
 * Lets a user edit an existing attendee or add a new one, with one list row for each field of an
 * attendee category. onCreate builds the field list from the cached category JSON in the app. Row
 * taps open a date picker, a photo dialog or FieldEditActivity. Every edited value comes back
 * through selectViewByFieldType, which writes it into mEventUser and, in SIGN_MODE 3, records a
 * change log. Saving runs editUser, then AddNewJoinTask, which uploads any chosen image, calls the
 * add or edit API, and uses flag to decide whether to finish, open SignInActivity or sign in by
 * code through SignInByCodeTask and AutoPraseResult.
 */
package com.belredex.qiandao;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belredex.adapter.UserDetailAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.ResultMessage;
import com.belredex.entry.Spot;
import com.belredex.entry.UserListResult;
import com.belredex.helper.StringUtils;
import com.belredex.qiandao.task.UpdateFaceApiTask;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.qiandao.utils.ModifyLogsUtils;
import com.belredex.qiandao.utils.UriUtils;
import com.belredex.utils.ComparatorJoinField;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.FileUtil;
import com.belredex.utils.ImageUtils;
import com.belredex.utils.NumberPickerUtils;
import com.belredex.utils.PermissionsChecker;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.UploadUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivityV2 extends BaseActivity {
    private UserDetailAdapter adapter;
    private TextView saveEvent;
    private ListView lvUserDetail;
    /**
     * Parsed from app.JoinCates2 in onCreate. JoinFields is the field list of one category: the
     * one matching the user's JoinCateId when editing, or the first one when adding. The adapter
     * is built on this same list, so the CardImagePath row added in onCreate shows up as a normal
     * row.
     */
    private List<JoinCate> JoinCates;
    private List<JoinField> JoinFields;
    /**
     * 1 means an existing attendee with a nonzero JoinId is being edited. onCreate sets 0
     * otherwise, and 0 makes AddNewJoinTask call addGuest and lets editUser offer the save-or-sign
     * dialog.
     */
    private int activityType = 1;
    public ProgressDialog mProgressDialog;
    MyApp app;
    /**
     * Local file written from the crop result on models whose name lacks "MI". AddNewJoinTask
     * uploads it only when tempUri is null.
     */
    String cropImagePath;

    /**
     * Name of the camera output file inside the download directory. It is kept in the saved state
     * so that onActivityResult can rebuild the photo path if the activity was recreated while the
     * camera was open.
     */
    private String fileName;
    private String localTempImgDir = "download";
    private Toast toast;

    /**
     * Request codes for the photo flow: 2001 is camera capture, 2002 is the gallery pick and 2003
     * is the crop step that follows either of them.
     */
    public static final int intent_photo_1 = 2001;
    public static final int intent_photo_2 = 2002;
    public static final int intent_photo_3 = 2003;
    private TextView mBackBtn;
    private TextView select_1;
    private TextView select_2;
    private TextView popu_cancel;
    private Dialog dialogPhoto;
    /**
     * Crop output target, set by cropImage only on models whose Build.MODEL contains "MI". Once it
     * is set, AddNewJoinTask uploads its path in preference to cropImagePath.
     */
    private Uri tempUri;
    private EventUser mEventUser;
    /**
     * When this extra is present, onCreate opens MergeCardEventUserActivity at once with request
     * 3000. On RESULT_OK, the returned user replaces mEventUser.
     */
    private EventUser cardEventUser;

    /**
     * 0 sends edits through editGuest together with the modify logs; any other value sends them
     * through saveAuditEventJoin. The value is passed on when SearchJoinTask relaunches this
     * screen.
     */
    private int from;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file name so that a recreated activity can still find the
        // photo.
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }
        setContentView(R.layout.user_info_edit_layout);
        mPermissionsChecker = new PermissionsChecker(this);
        app = ((MyApp) getApplication());
        saveEvent = (TextView) findViewById(R.id.selectEventLabel);
        // In SIGN_MODE 2 the save label is hidden, so the screen can only be viewed and left.
        if (app.SIGN_MODE == 2) {
            saveEvent.setVisibility(View.GONE);
        } else {
            saveEvent.setVisibility(View.VISIBLE);
        }
        mBackBtn = (TextView) findViewById(R.id.img_back);
        lvUserDetail = (ListView) findViewById(R.id.lv_user_detail);
        isFromCardCaptureActivity = getIntent().getBooleanExtra("is_from_CardCaptureActivity", false);
        add_and_sign = getIntent().getBooleanExtra("add_and_sign", false);
        from = getIntent().getIntExtra("from", 0);
        mEventUser = (EventUser) getIntent().getSerializableExtra("mEventUser");
        cardEventUser = (EventUser) getIntent().getSerializableExtra("cardEventUser");

        // flag is still 0 here; it only changes once a save starts.
        Log.d("123456", "--11111-->flag=" + flag + " ::: isFromCardCaptureActivity = " + isFromCardCaptureActivity);
        // A business-card capture arrives as a second user, and the two records are merged before
        // editing. The merge result is handled under request 3000.
        if (cardEventUser != null) {
            Intent intent = new Intent(EditUserInfoActivityV2.this, MergeCardEventUserActivity.class);
            intent.putExtra("mEventUser", mEventUser);
            intent.putExtra("cardEventUser", cardEventUser);
            startActivityForResult(intent, 3000);
        }
        boolean add_only = getIntent().getBooleanExtra("add_only", false);
        // Searches for existing attendees by mobile number (keytype 3 in SearchJoinTask). An empty
        // string is searched when there is no user.
        if (add_only) {// 如果是新增不是编辑 判断手机号是否已具有此手机号
            new SearchJoinTask(mEventUser != null ? mEventUser.Mobile : "").execute();
        }
        mBackBtn.setOnClickListener(this);
        saveEvent.setOnClickListener(this);
        // Edit branch: the category is looked up by the user's JoinCateId. Any exception in this
        // block is swallowed, which leaves the list without an adapter.
        if (mEventUser != null && mEventUser.JoinId != 0) {
            try {
                JoinCates = app.Api.gson.fromJson(app.JoinCates2, new TypeToken<List<JoinCate>>() {
                }.getType());
                for (int i = 0; i < JoinCates.size(); i++) {
                    if (JoinCates.get(i).CateId == mEventUser.JoinCateId) {
                        JoinFields = JoinCates.get(i).JoinFields;
                        break;
                    }
                }
                // A card image is shown as a pseudo-field row named CardImagePath. It is added
                // before sorting, so the comparator decides where it appears.
                if (!TextUtils.isEmpty(mEventUser.CardImagePath)) {
                    JoinField field = new JoinField();
                    field.FieldName = "CardImagePath";
                    field.DisplayName = "名片图片";
                    JoinFields.add(field);
                }
                ComparatorJoinField comparator = new ComparatorJoinField();
                Collections.sort(JoinFields, comparator);
                adapter = new UserDetailAdapter(EditUserInfoActivityV2.this, JoinFields, mEventUser, null);
                lvUserDetail.setAdapter(adapter);
            } catch (Exception e) {
            }
        } else {
            // Add branch: the new user is marked paid and owned by the logged-in user, and the
            // first category's fields are used. The category list must therefore be non-empty.
            activityType = 0;
            if (mEventUser == null) {
                mEventUser = new EventUser();
            }
            mEventUser.IsPaid = true;
            mEventUser.UserId = MyApp.getInstance().UserId;
            mEventUser.BelongsUserId = MyApp.getInstance().UserId;
            JoinCates = app.Api.gson.fromJson(app.JoinCates2, new TypeToken<List<JoinCate>>() {
            }.getType());
            JoinFields = JoinCates.get(0).JoinFields;
            if (!TextUtils.isEmpty(mEventUser.CardImagePath)) {
                JoinField field = new JoinField();
                field.FieldName = "CardImagePath";
                field.DisplayName = "名片图片";
                JoinFields.add(field);
            }
            ComparatorJoinField comparator = new ComparatorJoinField();
            Collections.sort(JoinFields, comparator);
            adapter = new UserDetailAdapter(EditUserInfoActivityV2.this, JoinFields, mEventUser, null);
            lvUserDetail.setAdapter(adapter);
        }

        // Row taps go to onItemClick below, which reads the row metadata the adapter stored as
        // view tags.
        lvUserDetail.setOnItemClickListener(this);
    }

    /**
     * Must run each time a new dialogPhoto has its content set, because the two source choices and
     * cancel are routed to this activity's onClick.
     */
    private void dialogFindView() {
        select_1 = (TextView) dialogPhoto.findViewById(R.id.select_1);
        select_2 = (TextView) dialogPhoto.findViewById(R.id.select_2);
        popu_cancel = (TextView) dialogPhoto.findViewById(R.id.popu_cancel);
        select_1.setOnClickListener(this);
        select_2.setOnClickListener(this);
        popu_cancel.setOnClickListener(this);
    }

    /**
     * Offered only when adding with a current spot. OK sets flag 1 (save only) and cancel sets
     * flag 2 (save and then sign in); both start the save. Close just dismisses without saving.
     * The dialog is kept in the dialog field so that later steps can dismiss it.
     */
    private void showDalog() {
        View mDialogSomeLayout = LayoutInflater.from(this).inflate(R.layout.show_card_capture_dialog, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(mDialogSomeLayout);

        Button dialog_ok = (Button) mDialogSomeLayout.findViewById(R.id.dialog_ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flag = 1;
                AddNewJoinTask task = new AddNewJoinTask();
                task.execute();
            }
        });

        ImageView close = (ImageView) mDialogSomeLayout.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dialog_cancel = (Button) mDialogSomeLayout.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flag = 2;
                AddNewJoinTask task = new AddNewJoinTask();
                task.execute();
            }
        });
    }

    /**
     * Validation runs first, and any message stops the save. In the card-capture flow the dialog
     * is skipped: add_and_sign picks flag 2, otherwise flag 1. Outside that flow, flag keeps
     * whatever the caller set (0 from the save label) unless the dialog changes it.
     */
    private void editUser() {
        String resultStr = invatedataForm();
        if (!StringUtils.isEmpty(resultStr)) {
            Toast.makeText(EditUserInfoActivityV2.this, resultStr, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isFromCardCaptureActivity) {

            if (add_and_sign) {
                flag = 2;
                AddNewJoinTask task = new AddNewJoinTask();
                task.execute();
            } else {
                flag = 1;
                AddNewJoinTask task = new AddNewJoinTask();
                task.execute();
            }

        } else {
            if (activityType == 0 && app.CurrentSpotId > 0) {
                showDalog();
            } else {
                AddNewJoinTask task = new AddNewJoinTask();
                task.execute();
            }
        }
    }

    /**
     * Returns the first error message, or null when the form may be saved. RealName and Mobile are
     * always required, whatever IsNeeded says. For other needed fields, a system field counts as
     * missing only when its public field on EventUser is null, so an empty string passes. A custom
     * field must have a non-empty ExtraFields entry, so for example {"Company":""} fails.
     * Reflection errors are printed and that field is skipped.
     */
    private String invatedataForm() {
        if (TextUtils.isEmpty(mEventUser.RealName)) {
            return getString(R.string.mandatory);
        }
        if (TextUtils.isEmpty(mEventUser.Mobile)) {
            return getString(R.string.mandatory);
        }
        if (mEventUser == null || JoinFields == null) {
            return null;
        }
        for (int i = 0; i < JoinFields.size(); i++) {
            JoinField field = JoinFields.get(i);
            if (field.IsNeeded) {
                if (EventUser.isSystemFieldMap.containsKey(field.FieldName)) {
                    try {
                        Field f = mEventUser.getClass().getField(field.FieldName);
                        Object valuef = f.get(mEventUser);
                        if (valuef == null) {
                            return field.DisplayName + getString(R.string.required);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (mEventUser.ExtraFields == null || mEventUser.ExtraFields.isEmpty()) {
                        return field.DisplayName + getString(R.string.required);
                    }
                    if (!mEventUser.ExtraFields.containsKey(field.FieldName)) {
                        return field.DisplayName + getString(R.string.required);
                    }
                    if (TextUtils.isEmpty(mEventUser.ExtraFields.get(field.FieldName))) {
                        return field.DisplayName + getString(R.string.required);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        final String fieldName = (String) view.getTag(R.id.fieldName);
        final int fieldType = (Integer) view.getTag(R.id.fieldType);
        String fieldOptions = (String) view.getTag(R.id.fieldOptions);
        final Object fieldValue = view.getTag(R.id.fieldValue);
        String fieldDisplayName = ((TextView) view.findViewById(R.id.tv_signin_success_left)).getText().toString();
        final String extraObject = (String) view.getTag(R.id.extraObject);
        Map<String, EventFiledSetting> filedSettingPermissionMap = adapter.filedSettingPermissionMap;
        // A field setting blocks the tap when the field is either not displayed or not editable.
        // Fields with no setting are allowed.
        if (filedSettingPermissionMap != null && mEventUser.JoinId != 0) {
            if (filedSettingPermissionMap != null) {
                EventFiledSetting eventFiledSetting = filedSettingPermissionMap.get(fieldName);
                if (eventFiledSetting != null && (!eventFiledSetting.IsDisplay || !eventFiledSetting.IsEdit)) {
                    new com.belredex.view.AlertDialog(this).builder().setMsg(R.string.not_permission_msg)
                            .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return;
                }
            }
        }
        // Role checks apply only to existing records. IsPaid needs JoinSetPay, IsSignIn needs
        // JoinSetSign, and every other field needs JoinEdit.
        if (mEventUser.JoinId != 0 ) {
            Log.d("123", "------>>fieldName = >" + fieldName);
            if ("IsPaid".equals(fieldName) && !CheckPermissionUtils.checkPermission(EventAdminRole.JoinSetPay)) {
                PublicMehod.showPermissionDialog(this);
                return;
            } else if ("IsSignIn".equals(fieldName) && !CheckPermissionUtils.checkPermission(EventAdminRole.JoinSetSign)) {
                PublicMehod.showPermissionDialog(this);
                return;

            } else if (!"IsSignIn".equals(fieldName) && !"IsPaid".equals(fieldName) && !CheckPermissionUtils.checkPermission(EventAdminRole.JoinEdit)) {
                PublicMehod.showPermissionDialog(this);
                return;
            }
        }
        final TextView tvRight = (TextView) view.findViewById(R.id.tv_signin_success_right);
        // These four system time fields always get the date-and-time picker, whatever their
        // fieldType.
        if ("CreateTime".equals(fieldName) || "SignInTime".equals(fieldName) || "PayTime".equals(fieldName)||"CheckInTime".equals(fieldName)) {
            final Dialog dialog = new Dialog(this, R.style.Dialog_time);
            View timeDialogView = LayoutInflater.from(this).inflate(R.layout.data_time_dialog, null);
            final DatePicker data = (DatePicker) timeDialogView.findViewById(R.id.data);
            LinearLayout ll = (LinearLayout) data.getChildAt(0);
            final TimePicker time = (TimePicker) timeDialogView.findViewById(R.id.time);
            NumberPickerUtils.resizePikcer(data);
            NumberPickerUtils.resizePikcer(time);
            Button ok_btn = (Button) timeDialogView.findViewById(R.id.ok_btn);
            time.setIs24HourView(true);
            timeDialogView.setMinimumWidth(900);
            dialog.setContentView(timeDialogView);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String time_content = "";
                    // The row shows the readable getTime text, while the value stored on the user
                    // is the ISO-style string from creatrTime.
                    time_content = getTime(data, time);
                    tvRight.setText(time_content);
                    String value = creatrTime(data,time);
                    // The previous tag value, or "" when there was none, is passed as the old
                    // value for the change log.
                    selectViewByFieldType(fieldName, fieldType, value, fieldValue != null ? fieldValue.toString() : "");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else if ("EventUserJoinImage".equals(fieldName)) {
            // IMAGE_TYPE tells the crop result handler and loadUserImage which field to fill: 1
            // for the join image, 2 for the card image.
            IMAGE_TYPE = 1;
            dialogPhoto = new Dialog(this, R.style.Dialog_Fullscreen);
            dialogPhoto.setContentView(R.layout.photo_popu_layout);
            dialogFindView();
            dialogPhoto.show();
        } else if ("SignImagePath".equals(fieldName)) {

        } else if ("CardImagePath".equals(fieldName)) {
            IMAGE_TYPE = 2;
            dialogPhoto = new Dialog(this, R.style.Dialog_Fullscreen);
            dialogPhoto.setContentView(R.layout.photo_popu_layout);
            dialogFindView();
            dialogPhoto.show();
        } else if (fieldType == 4 || fieldType == 110) {
            final Dialog dialog = new Dialog(this, R.style.Dialog_time);
            View timeDialogView = LayoutInflater.from(this).inflate(R.layout.data_time_dialog, null);
            final DatePicker data = (DatePicker) timeDialogView.findViewById(R.id.data);
            LinearLayout ll = (LinearLayout) data.getChildAt(0);
            final TimePicker time = (TimePicker) timeDialogView.findViewById(R.id.time);
            NumberPickerUtils.resizePikcer(data);
            NumberPickerUtils.resizePikcer(time);
            Button ok_btn = (Button) timeDialogView.findViewById(R.id.ok_btn);
            time.setIs24HourView(true);
            timeDialogView.setMinimumWidth(900);
            // 110 只选日期，隐藏时间选择
            if (fieldType == 110) {
                time.setVisibility(View.GONE);
            } else {
                time.setVisibility(View.VISIBLE);
            }
            dialog.setContentView(timeDialogView);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String time_content = "";
                    if (fieldType == 110) {
                        time_content = getDate(data);
                    } else {
                        time_content = getTime(data, time);
                    }
                    tvRight.setText(time_content);
                    String value = creatrTime(data,time);
                    selectViewByFieldType(fieldName, fieldType, value, fieldValue != null ? fieldValue.toString() : "");
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // When editing and the app limits full mobile visibility ("True"), Mobile rows cannot
            // be opened.
            if (activityType != 0) {// 编辑才执行
                if ("Mobile".equals(fieldName) && "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                    return;
                }
            }
            // An order-type field (170) whose attendee already has order ids shows a dialog
            // instead of the editor.
            if (fieldType == 170 && mEventUser.OrderIdList != null && mEventUser.OrderIdList.length != 0) {
                PublicMehod.showFieldDialog(this);
            } else {
                Intent intent = new Intent(this, FieldEditActivity.class);
                intent.putExtra("fieldType", fieldType);
                intent.putExtra("mEventUser", mEventUser);
                intent.putExtra("fieldName", fieldName);
                intent.putExtra("fieldValue", (Serializable) fieldValue);
                intent.putExtra("fieldOptions", fieldOptions);
                intent.putExtra("fieldDisplayName", fieldDisplayName);
                intent.putExtra("extraObject", extraObject);
                // FieldEditActivity reports back with result code 101, which onActivityResult
                // passes to selectViewByFieldType.
                startActivityForResult(intent, 100);
            }

        }
    }

    /**
     * Request code handed to PermissionsActivity; its result is not handled in onActivityResult
     * here.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Created in onCreate before onResume first runs, because onResume uses it.
     */
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the permission screen without granting
        // everything opens it again.
        super.onResume();

        // 缺少权限时, 进入权限配置页面
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    /**
     * 启动权限配置页面
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.img_back:
                if (isFromCardCaptureActivity) {
                    startActivity(new Intent(EditUserInfoActivityV2.this, CardCaptureActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.selectEventLabel:
                // 0 marks a plain save: onPostExecute returns the saved user to the caller and
                // finishes.
                flag = 0;// 区别点击了保存还是添加保存并签到
                editUser();
                break;
            case R.id.popu_cancel:
                dialogPhoto.dismiss();
                break;
            // Camera capture into external storage/download/<millis>.jpg. On API 24 and later a
            // FileProvider content Uri is used, since plain file Uris cannot be shared there.
            // fileName is kept so that the 2001 result can find the file.
            case R.id.select_1:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        File dir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        Uri orientationUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            orientationUri = FileProvider.getUriForFile(this, "com.belredex.qiandao.fileprovider",
                                    new File(dir, fileName));
                        } else {
                            orientationUri = Uri.fromFile(new File(dir, fileName));
                        }
                        takePictureIntent.putExtra("orientation", 0);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, orientationUri);
                        takePictureIntent.putExtra("des", "111");
                        startActivityForResult(takePictureIntent, intent_photo_1);
                    } catch (ActivityNotFoundException anf) {
                        Toast toast = Toast.makeText(this, R.string.no_path, Toast.LENGTH_LONG);
                        toast.show();
                        dialogPhoto.dismiss();
                    }

                } else {
                    Toast toast = Toast.makeText(this, R.string.no_pathcard, Toast.LENGTH_LONG);
                    toast.show();
                    dialogPhoto.dismiss();
                }
                // Dismisses the picker whichever branch ran above; dismissing an already dismissed
                // dialog is harmless.
                dialogPhoto.dismiss();
                break;

            case R.id.select_2:
                // Below API 19 a generic GET_CONTENT for images is sent; otherwise the gallery is
                // picked directly. Both results come back as 2002.
                Intent intent;
                if (Build.VERSION.SDK_INT < 19) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                }

                startActivityForResult(intent, intent_photo_2);
                dialogPhoto.dismiss();
                break;
        }
    }

    public int IMAGE_TYPE = 1;

    /**
     * Reset at the start of every loadUserImage call. When it is true, AddNewJoinTask skips the
     * API call and returns null, which shows the generic error toast.
     */
    private boolean imageUploadFailed;

    /**
     * 上传图片并更新参会者头像地址
     *
     * @param originFileSrc 本地图片路径
     */

    private void loadUserImage(String originFileSrc) {
        imageUploadFailed = false;
        if (originFileSrc == null) {
            return;
        }
        File file = new File(originFileSrc);
        String temp = UploadUtil.uploadFile(file);
        if (temp == null) {
            imageUploadFailed = true;
            return;
        }
        try {
            JSONObject jb = new JSONObject(temp);
            boolean success = jb.getBoolean("success");
            if (success) {
                // The response is expected to look like {"success":true,"data":[{"Path":...}]}. A
                // body that is not JSON, or a failed upload, leaves the image field as it was and
                // stops the save.
                String imgUrl = jb.getJSONArray("data").getJSONObject(0).getString("Path");
                if (IMAGE_TYPE == 1) {
                    if (app.SIGN_MODE == 3 && mEventUser != null && !TextUtils.isEmpty(mEventUser.uuid)) {
                        ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, mEventUser, "EventUserJoinImage", mEventUser.EventUserJoinImage, imgUrl);
                    }
                    mEventUser.EventUserJoinImage = imgUrl;
                } else {
                    if (app.SIGN_MODE == 3 && mEventUser != null && !TextUtils.isEmpty(mEventUser.uuid)) {
                        ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, mEventUser, "CardImagePath", mEventUser.CardImagePath, imgUrl);
                    }
                    mEventUser.CardImagePath = imgUrl;
                }
            } else {
                imageUploadFailed = true;
            }
        } catch (JSONException e) {
            imageUploadFailed = true;
            e.printStackTrace();
        }

    }

    /**
     * If a progress dialog is already showing, it is reused and only its cancel-on-outside-touch
     * setting changes; the message is not updated.
     */
    public void showProgressDialog(boolean cancel, String message) {
        if (this != null) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = ProgressDialog.show(this, "", message);
            }
            mProgressDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * The reference is kept after dismissing, so the next showProgressDialog creates a fresh
     * dialog.
     */
    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 解析结果 AutoPraseResult
     */
    private String AutoPraseResult(UserListResult rst) {
        // 非法结果
        if (rst == null) {
            toast = Toast.makeText(this, this.getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            app.PlayError();
            return null;
        }
        if (!rst.ShouldScan) {
            toast = Toast.makeText(this, "该参会者不在名单内", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            app.PlayError();
            return "NO";
        }
        // 业务失败
        if (!rst.success) {
            toast = Toast.makeText(this, rst.message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            app.PlayError();
            return null;
        }
        if (rst.data == null || rst.data.size() < 1) {
            return null;
        }
        // 直接签到
        if (rst.data.size() == 1 && rst.logId > 0) {
            Log.v(BaseConfig.LogKey, "跳转:" + String.valueOf(rst.logId));
            EventUser euser = null;
            if (rst != null) {
                euser = rst.data.get(0);
            }
            try {
                // 跳转到全屏签到页面
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The current spot is looked up to pass along to the result screen.
                Spot CurrentSpot = app.Api.GetOneSpot(app.CurrentSpotId);
                Intent intent = new Intent(EditUserInfoActivityV2.this, SignResultActivity.class);
                intent.putExtra("Data", euser);
                intent.putExtra("spot", CurrentSpot);
                intent.putExtra("IsRepeat", rst.IsRepeat);
                // Card-capture sign-ins ask the result screen to continue with card scanning;
                // others do not.
                if (isFromCardCaptureActivity) {
                    intent.putExtra("if_contune", true);
                    intent.putExtra("fromId", "card");
                } else {
                    intent.putExtra("if_contune", false);
                    intent.putExtra("fromId", "card1");
                }
                intent.putExtra("is_from_CardCaptureActivity", isFromCardCaptureActivity);
                startActivity(intent);
                EditUserInfoActivityV2.this.finish();
            } catch (Exception ex) {
                Log.v(BaseConfig.LogKey, "跳转失败:" + ex.toString());
            }
            // The beep plays and "OK" is returned even when starting the result screen threw and
            // was only logged.
            app.PlayBeep();
            return "OK";
        }
        // 列表选择
        if (rst.data != null && rst.data.size() > 0) {
            if (rst.ShouldScan) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Several matches are handed over as the whole result object, and the list screen
                // takes over the choice.
                Intent intent = new Intent(getBaseContext(), SignInListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", rst);
                intent.putExtra("fromId", "card");
                intent.putExtra("if_contune", true);
                intent.putExtras(bundle);
                startActivity(intent);
                EditUserInfoActivityV2.this.finish();
                return "OK";
            } else {
                Toast.makeText(this, "参会者不在名单之中", Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    @Override
    public void onInventory(String code) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the icon bitmap so its native memory is freed with the activity.
        reclyeUserIcon();
    }

    /**
     * Assumes the drawable is a BitmapDrawable. An already recycled bitmap is skipped, so calling
     * this twice does nothing more.
     */
    private void reclyeUserIcon() {

        if (userIconBitmap != null) {
            Bitmap bitmap = ((BitmapDrawable) userIconBitmap).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 101) {
            String fieldName = data.getStringExtra("fieldName");
            String fieldValue = data.getStringExtra("fieldValue");
            String oldFieldValue = data.getStringExtra("oldFieldValue");
            int fieldType = data.getIntExtra("fieldType", -1);
            selectViewByFieldType(fieldName, fieldType, fieldValue, oldFieldValue);
        } else if (requestCode == 20000 && resultCode == RESULT_OK) {
            if (isFromCardCaptureActivity) {
                startActivity(new Intent(EditUserInfoActivityV2.this, CardCaptureActivity.class));
                finish();
            } else {
                finish();
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            // The merge screen returns the chosen record as oldEventUser. The adapter is pointed
            // at it, because mEventUser is now a different object.
            EventUser eventUser = (EventUser) data.getSerializableExtra("oldEventUser");
            if (eventUser != null) {
                mEventUser = eventUser;
                adapter.updateUser(mEventUser);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (requestCode == intent_photo_1) {// 拍照
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Rebuilt from the saved fileName, which is why fileName survives recreation. The
                // photo then goes through the crop step instead of being used directly.
                String cropImagePath = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + fileName;
                File file = new File(cropImagePath);
                Uri uri = UriUtils.parseUri(this, file);
                cropImage(uri);
            } else if (requestCode == intent_photo_2) {// 选择本地
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, R.string.get_phtot_failure, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (data != null) {
                    // Only the returned content Uri is used; sendPicByUri decides whether it can
                    // be cropped.
                    sendPicByUri(data.getData());
                }
            } else if (requestCode == intent_photo_3) {
                Log.e("123", "-11111111----->>>intent_photo_3----" + resultCode);
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data != null) {
                    // With return-data set, the crop returns the bitmap in "data". On "MI" models
                    // the crop also wrote to tempUri, so that path is used. Otherwise the bitmap
                    // is compressed into a new <millis>.jpg under the same download directory.
                    Bitmap btp = data.getParcelableExtra("data");
                    if (Build.MODEL.contains("MI")) {
                        cropImagePath = tempUri.getPath();
                    } else {
                        long filename = System.currentTimeMillis();
                        cropImagePath = FileUtil.SDCARD_PAHT + "/" + localTempImgDir + "/" + filename + ".jpg";
                        ImageUtils.saveCompressPicPath(btp, cropImagePath);
                    }
                    Log.e("123", "---2222--->>>intent_photo_3-filepathfilepath---" + data);
                    if (IMAGE_TYPE == 1) {
                        if (app.SIGN_MODE == 3 && mEventUser != null && !TextUtils.isEmpty(mEventUser.uuid)) {
                            ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, mEventUser, "EventUserJoinImage", mEventUser.EventUserJoinImage, cropImagePath);
                        }
                        // Until the save, the field holds a local file path; loadUserImage uploads
                        // it and swaps in the server URL.
                        mEventUser.EventUserJoinImage = cropImagePath;
                    } else {
                        if (app.SIGN_MODE == 3 && mEventUser != null && !TextUtils.isEmpty(mEventUser.uuid)) {
                            ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, mEventUser, "CardImagePath", mEventUser.CardImagePath, cropImagePath);
                        }
                        mEventUser.CardImagePath = cropImagePath;
                    }
                    adapter.notifyDataSetChanged();
                }

            } else if (resultCode == 1000 && requestCode == 400) {
                // 审核功能 查看签到头像
                String avater = data.getStringExtra("SignImagePath");
                String oldSignImagePath = mEventUser.SignImagePath;
                mEventUser.SignImagePath = avater;
                adapter.notifyDataSetChanged();
                ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, mEventUser, "SignImagePath", oldSignImagePath, avater);
            }
        }
    }

    private void sendPicByUri(Uri selectedImage) {
        Log.e("123", "----->>sendPicByUri..." + selectedImage);
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String st8 = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            cropImage(selectedImage);
            cursor.close();
        } else {
            if (!selectedImage.toString().startsWith("file://")) {// 未在浏览相册时返回路径时
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }

            cropImage(selectedImage);

        }

    }

    /**
     * Sends the system crop action for a 300x300 square and asks for the bitmap back in the
     * result. On "MI" models it also sets an output file in the download directory and records it
     * in tempUri, using a FileProvider Uri on API 24 and later. If starting fails, the error is
     * printed and no result arrives.
     */
    private void cropImage(Uri uri) {

        Intent intentCrop = new Intent("com.android.camera.action.CROP");
        intentCrop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentCrop.setDataAndType(uri, "image/*");

        intentCrop.putExtra("crop", "true"); // “crop=true”是设置在开启的Intent中设置显示的view可以剪裁

        intentCrop.putExtra("aspectX", 1);// 宽高比例 1:1
        intentCrop.putExtra("aspectY", 1);
        intentCrop.putExtra("outputX", 300);// 裁剪后生成图片的宽
        intentCrop.putExtra("outputY", 300);// 裁剪后生成图片的高

        intentCrop.putExtra("return-data", true);
        intentCrop.putExtra("noFaceDetection", true);// 去除默认的人脸识别，否则和剪裁匡重叠
        intentCrop.putExtra("description", "description");
        try {
            if (Build.MODEL.contains("MI")) {
                Uri localuUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    localuUri = FileProvider.getUriForFile(this, "com.belredex.qiandao.fileprovider",
                            new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir, "temp" + System.currentTimeMillis() + ".jpg"));
                } else {
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir, "temp" + System.currentTimeMillis() + ".jpg");
                    // Creating the file requires the download directory, which the camera branch
                    // of onClick creates.
                    file.createNewFile();
                    localuUri = Uri.fromFile(file);
                }
                tempUri = localuUri;
                intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, localuUri);
            }
            startActivityForResult(intentCrop, intent_photo_3); // 剪裁完成后会返回到本onActivityResult中
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Hotel" always goes into ExtraFields. Other names are set on the public EventUser field of
     * that name by reflection, and names with no such field fall back to ExtraFields. An
     * IllegalAccessException is only printed, so the value is dropped without any notice.
     */
    private void doResult(String fieldName, String fieldValue) {
        try {
            if ("Hotel".equals(fieldName)) {
                mEventUser.ExtraFields.put(fieldName, fieldValue);
            } else {
                Field field = mEventUser.getClass().getField(fieldName);
                field.set(mEventUser, fieldValue);
            }
            adapter.notifyDataSetChanged();
        } catch (NoSuchFieldException e) {
            mEventUser.ExtraFields.put(fieldName, fieldValue);
            adapter.notifyDataSetChanged();
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every edited value passes through here, from FieldEditActivity and from the date pickers.
     * The change is logged before it is applied, but only in SIGN_MODE 3 with a uuid. Types 0, 1,
     * 11, 160 and 170 go straight into ExtraFields. Type 6 is parsed as a boolean. All others go
     * through doResult.
     */
    private void selectViewByFieldType(String fieldName, int fieldType, String fieldValue, String oldFieldValue) {
        Log.d("SVBFT", "字段名称:" + fieldName + ",字段类型:" + fieldType + " ,旧值：" + oldFieldValue + " , 新值:" + fieldValue);
        if (app.SIGN_MODE == 3 && mEventUser != null && !TextUtils.isEmpty(mEventUser.uuid)) {
            ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, mEventUser, fieldName, oldFieldValue, fieldValue);
        }
        switch (fieldType) {
            case 0:// 0、字符串 html 文本框
                mEventUser.ExtraFields.put(fieldName, fieldValue);
                adapter.notifyDataSetChanged();
                break;
            case 1:// 1、性别 select 下拉框
                mEventUser.ExtraFields.put(fieldName, fieldValue);
                adapter.notifyDataSetChanged();
                break;
            case 2:// 2、分数 html 文本框
                doResult(fieldName, fieldValue);
                break;
            case 3:// 3、年龄 html 文本框
                doResult(fieldName, fieldValue);
                break;
            case 6:// 6、布尔 select 下拉框
                try {
                    Field field = mEventUser.getClass().getField(fieldName);
                    // Only the exact lowercase "true" gives true; any other text, including "True"
                    // or "1", stores false.
                    boolean b = "true".equals(fieldValue);
                    field.set(mEventUser, b);
                    adapter.notifyDataSetChanged();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // 跟新取票人信息
                if ("GetPickUp".equals(fieldName)) {// 取票人为是否取票的反向值
                    // GetPickUp is also stored inverted in ExtraFields: a value of "0" becomes
                    // "true", and anything else becomes "false".
                    mEventUser.ExtraFields.put("GetPickUp", "0".equals(fieldValue) ? "true" : "false");
                    adapter.notifyDataSetChanged();
                }
                break;
            case 8:
                doResult(fieldName, fieldValue);
                break;
            case 9:
                doResult(fieldName, fieldValue);
                break;
            case 10:
                doResult(fieldName, fieldValue);
                break;
            case 11:
                mEventUser.ExtraFields.put(fieldName, fieldValue);
                adapter.notifyDataSetChanged();
                break;
            case 110:
                doResult(fieldName, fieldValue);
                break;
            case 160:// 酒店预定
                mEventUser.ExtraFields.put(fieldName, fieldValue);
                adapter.notifyDataSetChanged();
                break;
            case 170:// 点餐功能
                mEventUser.ExtraFields.put(fieldName, fieldValue);
                adapter.notifyDataSetChanged();
                break;
            default:
                doResult(fieldName, fieldValue);
                break;
        }
    }

    /**
     * 格式化日期
     */

    private String getDate(DatePicker data) {
        StringBuffer sb = new StringBuffer();
        sb.append(data.getYear()).append("-").append(data.getMonth() + 1 < 10 ? "0" + (data.getMonth() + 1) : (data.getMonth() + 1)).append("-").append(data.getDayOfMonth());
        return sb.toString();
    }

    /**
     * Display text only: the date as in getDate, four spaces, then zero-padded 24-hour HH:mm, so
     * hour 9 minute 5 gives "09:05".
     */
    private String getTime(DatePicker data, TimePicker time) {
        StringBuffer sb = new StringBuffer();
        sb.append(data.getYear()).append("-").append(data.getMonth() + 1 < 10 ? "0" + (data.getMonth() + 1) : (data.getMonth() + 1)).append("-").append(data.getDayOfMonth()).append("    ").append(time.getCurrentHour() < 10 ? "0" + time.getCurrentHour() : time.getCurrentHour()).append(":").append(time.getCurrentMinute() < 10 ? "0" + time.getCurrentMinute() : time.getCurrentMinute());
        return sb.toString();
    }

    private String creatrTime(DatePicker data, TimePicker time) {

        // For example, month index 0, day 7, hour 9 and minute 5 give "-01-07T09:05:00.000+08:00"
        // after the year.
        StringBuffer sb = new StringBuffer();
        // This is the stored value. Seconds are always ":00.000" and the offset is always +08:00,
        // whatever the device time zone. Month and day are zero-padded.
        sb.append(data.getYear()).append("-").append(data.getMonth() + 1 < 10 ? "0" + (data.getMonth() + 1) : (data.getMonth() + 1)).append("-").append(data.getDayOfMonth() < 10 ? "0" + data.getDayOfMonth() : data.getDayOfMonth()).append("T").append(time.getCurrentHour() < 10 ? "0" + time.getCurrentHour() : time.getCurrentHour()).append(":").append(time.getCurrentMinute() < 10 ? "0" + time.getCurrentMinute() : time.getCurrentMinute()).append(":00.000+08:00");
        return sb.toString();
    }

    /**
     * 新增参会者
     */
    private class AddNewJoinTask extends AsyncTask<Integer, Void, ResultMessage> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            int signTile;
            if (activityType == 0) {
                signTile = R.string.add_user;
            } else {
                signTile = R.string.edit_user;
            }
            showProgressDialog(false, getString(signTile));
        }

        @Override
        protected ResultMessage doInBackground(Integer... arg0) {

            // tempUri is used whenever it is set, even when the latest crop result came from the
            // non-"MI" path.
            if (tempUri != null && tempUri.getPath() != null) {
                loadUserImage(tempUri.getPath());
            } else {
                loadUserImage(cropImagePath);
            }
            if (imageUploadFailed) {
                return null;
            }
            ResultMessage result = null;
            if (activityType == 1) {
                // Only the editGuest path sends the accumulated joinModifyLogs.
                if (from == 0) {
                    result = MyApp.getInstance().Api.editGuest(mEventUser, DevicesUtils.getDeviceId(),
                            joinModifyLogs);
                } else {
                    result = MyApp.getInstance().Api.saveAuditEventJoin(mEventUser);
                }
                // 编辑参会者也需要注册人脸
                if (app.IsOpenFaceSign) {
                    // Face registration is started for the edited JoinId without waiting for its
                    // result.
                    new UpdateFaceApiTask(mEventUser.JoinId).execute();
                }
            } else if (activityType == 0) {// 新增参会人
                // A new attendee always goes into the first category with Status 1, whatever
                // category the fields came from.
                mEventUser.JoinCateId = JoinCates.get(0).CateId;
                mEventUser.Status = 1;
                result = MyApp.getInstance().Api.addGuest(mEventUser, DevicesUtils.getDeviceId());
                // 新增参会者需要 注册人脸
                if (app.IsOpenFaceSign && result != null && result.eventUser != null) {
                    // Face registration for a new attendee needs the JoinId from the server, so it
                    // only starts when the response carries the user.
                    new UpdateFaceApiTask(result.eventUser.JoinId).execute();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            super.onPostExecute(result);
            closeProgressDialog();
            // The checks run in order: Code -1, then any error text, then a null result. For Code
            // -1, confirming the dialog returns the locally stored record looked up by EventId and
            // uuid, then finishes.
            if (result != null && result.Code == -1) {
                PublicMehod.showMsgDialog(EditUserInfoActivityV2.this, result.error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventUser eventUser = app.Api.db.getEventUserByUuId(mEventUser.EventId, mEventUser.uuid);
                        Intent intent = new Intent();
                        intent.putExtra("eventuser", eventUser);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                return;
            }
            if (result != null && !TextUtils.isEmpty(result.error)) {
                Toast.makeText(EditUserInfoActivityV2.this, result.error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result == null) {
                Toast.makeText(EditUserInfoActivityV2.this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT).show();
                return;
            }
            // Both branches give the same message.
            String toastMessage = activityType == 0 ? getString(R.string.send_success) : getString(R.string.send_success);
            Log.d("123456", "---->flag=" + flag + " ::: isFromCardCaptureActivity = " + isFromCardCaptureActivity);
            if (flag == 0) {// 默认的新增编辑
                Toast.makeText(EditUserInfoActivityV2.this, toastMessage, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("eventuser", result.eventUser);
                setResult(RESULT_OK, intent);
                if (isFromCardCaptureActivity) {
                    startActivity(new Intent(EditUserInfoActivityV2.this, CardCaptureActivity.class));
                    finish();
                } else {
                    finish();
                }
            } else if (flag == 1) {// 只保存
                Toast.makeText(EditUserInfoActivityV2.this, toastMessage, Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!isFromCardCaptureActivity) {
                    Intent intent = new Intent(EditUserInfoActivityV2.this, SignInActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("eventuser", result.eventUser);
                    setResult(RESULT_OK, intent);
                    if (isFromCardCaptureActivity) {
                        startActivity(new Intent(EditUserInfoActivityV2.this, CardCaptureActivity.class));
                        finish();
                    } else {
                        finish();
                    }
                }
            } else if (flag == 2) {// 保存并签到
                if (result.eventUser == null) {
                    Toast.makeText(EditUserInfoActivityV2.this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT).show();
                    return;
                }
                new SignInByCodeTask().execute(result.eventUser.SignInCode);
            }
        }
    }

    /**
     * When set, leaving or finishing a save reopens CardCaptureActivity instead of just closing.
     */
    boolean isFromCardCaptureActivity;
    boolean add_and_sign = false;
    /**
     * 0 is a plain save, 1 is save only from the dialog or card flow, and 2 is save then sign in;
     * it is read in AddNewJoinTask.onPostExecute.
     */
    private int flag = 0;
    /**
     * The save-choice dialog from showDalog. The AutoPraseResult and save-only paths dismiss it
     * before leaving.
     */
    Dialog dialog;
    Drawable userIconBitmap = null;
    /**
     * Filled by ModifyLogsUtils.buildNewLogs on each logged change. joinModifyLogs is sent with
     * editGuest.
     */
    List<FieldModifyDetail> fieldsList = new ArrayList<>();
    JoinModifyLogs joinModifyLogs = new JoinModifyLogs();
    /**
     * Signs in by attendee code with the current event, spot and spot counting settings. The
     * progress HUD is cancellable, and cancelling it cancels the task.
     */
    private class SignInByCodeTask extends AsyncTask<String, Void, UserListResult> implements DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(EditUserInfoActivityV2.this, getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            this.cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected UserListResult doInBackground(String... params) {
            // An empty code skips the API call and returns null, which AutoPraseResult reports as
            // a data error.
            if (params == null || params[0].length() < 1) {
                return null;
            }
            return app.Api.SignInByCodeHandler(app.CurrentEventId, app.CurrentSpotId, app.CurrentSpotCounting,
                    params[0]);
        }

        @Override
        protected void onPostExecute(UserListResult result) {
            // Once the HUD is dismissed, AutoPraseResult handles null and every other outcome.
            mProgressHUD.dismiss();
            AutoPraseResult(result);
        }

    }

    /**
     * 查询参会者
     */
    private class SearchJoinTask extends AsyncTask<Integer, Void, List<EventUser>> {
        private String keywords;
        /**
         * 3 is the search type passed with the mobile keyword.
         */
        private int keytype = 3;

        public SearchJoinTask(String keywords) {
            this.keywords = keywords;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false, "loading...");
        }

        @Override
        protected List<EventUser> doInBackground(Integer... arg0) {
            List<EventUser> list = MyApp.getInstance().Api.quickSearchEventJoins(keytype, keywords);
            return list;
        }

        @Override
        protected void onPostExecute(final List<EventUser> result) {
            super.onPostExecute(result);
            closeProgressDialog();
            if (result == null || result.size() < 1) {
                return;
            }
            PublicMehod.showMsgDialog(EditUserInfoActivityV2.this, getString(R.string.merge_card_msg_same_mobile), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result.size() == 1) {
                        Intent intent = new Intent(EditUserInfoActivityV2.this, EditUserInfoActivityV2.class);
                        intent.putExtra("mEventUser", (Serializable) result.get(0));// 已存在的参会者信息
                        intent.putExtra("cardEventUser", mEventUser);// 名片识别信息
                        intent.putExtra("from", from);
                        intent.putExtra("joinId", result.get(0).JoinId);
                        intent.putExtra("is_from_CardCaptureActivity", isFromCardCaptureActivity);
                        startActivityForResult(intent, 200);
                        EditUserInfoActivityV2.this.finish();
                    } else {
                        Intent intent = new Intent(EditUserInfoActivityV2.this, MergeEventUserListActivity.class);
                        intent.putExtra("cardEventUser", mEventUser);// 名片识别信息
                        intent.putExtra("is_from_CardCaptureActivity", isFromCardCaptureActivity);
                        intent.putExtra("list", (Serializable) result);
                        startActivityForResult(intent, 20000);
                    }
                }
            });
        }
    }
}

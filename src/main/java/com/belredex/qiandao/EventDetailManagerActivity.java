/*
 * Shows the management dashboard for one event: sign-in totals, badges for pending reviews and
 * messages, payment sums, and entry points to attendee lists, editing, ticket and notice sending,
 * reports, sharing, copying and deleting. On creation it starts several AsyncTasks.
 * UpdateStatusTask loads the event's SpotStatus into the shared response field, copies its
 * permissions and settings into the MyApp instance, caches a share image, then fills the views and
 * may start SignCountTask. Click handlers forward response and customSearch, so they pass real
 * data only after those tasks finish. Leaving the screen logs operation code 2, moves
 * CurrentEventId into PreEventId and returns to SelectEventActivity with is_editor and select_tab.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.api.BaseConfig;
import com.belredex.entry.CustomSearchBean;
import com.belredex.entry.Event;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.EventDetails;
import com.belredex.entry.EventSync;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.service.DownloadService;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.SharedPreferencesHelper;
import com.belredex.utils.StringHelper;
import com.belredex.view.RoundProgressBar;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pili.pldroid.streaming.StreamingEnv;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views register the activity itself as click and refresh listener; onClick and
 * onPullDownToRefresh override BaseActivity methods and call through to them first.
 */
public class EventDetailManagerActivity extends BaseActivity {

    private static final String TAG = EventDetailManagerActivity.class.getSimpleName();

    private RoundProgressBar mStatChartView;
    private View mSumJoinCountLayout;
    private PullToRefreshScrollView mScrollView;
    private TextView mStatTitleTextView;
    private TextView mTotalJoinTextView;
    private TextView mUnSignTextView;
    private TextView pag_total_tv;
    private TextView no_pag_tv;
    private TextView createPostersTv;

    private LinearLayout pagTotalLinear;
    private Button mStartSignBtn;
    private LinearLayout pag_ll;
    private MyApp mApp;

    private View llEditEventInfoView;
    private View llEventDetailView;
    private View llJoinListView;
    private View llWaitJoinListView;
    private View llSendTicketView;
    private View llSendSmsNotifyView;
    private View llReportChartView;
    private View llFeedbackView, llMesageView;

    private TextView tvMessageCount;

    private TextView mDeteleEventTextView, mCopyEventTextView, mShareEventTextView, mEventMediaTv;

    PopupWindow popupWindow;
    private TextView mBackTextView;
    private View mMenuBarTextView;

    /**
     * Id used by most server calls here. UpdateStatusTask overwrites it from mApp.CurrentEventId
     * on every load, and onActivityResult sets it from an edited event's result.
     */
    private long mEventId;
    /**
     * Event taken from the event_detail extra. It is forwarded to child screens, and
     * UpdateStatusTask gives it the latest Fields.
     */
    private Event mEventDetail;

    private Toast toast;
    /**
     * Handed back to SelectEventActivity; set to 1 after a delete succeeds or after the editor
     * returns result code 201.
     */
    private int is_editor = 0 ;
    private View mUnSignCountLayout;
    private LinearLayout no_pag_ll ;
    /**
     * Tab index from the caller, defaulting to 1, passed back unchanged whenever this screen
     * returns to SelectEventActivity.
     */
    private long select_tab ;
    private TextView tv_wait_count; //待审核人数
    /**
     * Written on the background thread by UpdateStatusTask and read in its onPostExecute to drive
     * the tv_wait_count badge.
     */
    private int waitCount; //待审核人数

    private View line_view;//海报

    /**
     * Activity-level HUD shown by DownloadTask and dismissed in onDestroy. UpdateStatusTask keeps
     * its own HUD in a field of the same name.
     */
    ProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_manager_layout);
        llEventDetailView = findViewById(R.id.llEventDetailView);
        llEventDetailView.setOnClickListener(this);
        llJoinListView = findViewById(R.id.llJoinListView);
        llJoinListView.setOnClickListener(this);
        llWaitJoinListView = findViewById(R.id.llWaitJoinListView);
        llWaitJoinListView.setOnClickListener(this);
        llSendTicketView = findViewById(R.id.llSendTicketView);
        llSendTicketView.setOnClickListener(this);
        llSendSmsNotifyView = findViewById(R.id.llSendSmsNotifyView);
        llSendSmsNotifyView.setOnClickListener(this);
        llEditEventInfoView = findViewById(R.id.llEditEventInfoView);
        llEditEventInfoView.setOnClickListener(this);
        llReportChartView = findViewById(R.id.llReportChartView);
        llReportChartView.setOnClickListener(this);
        llMesageView = findViewById(R.id.llMesageView);
        llMesageView.setOnClickListener(this);
        llFeedbackView = findViewById(R.id.llFeedbackView);
        llFeedbackView.setOnClickListener(this);
        mApp = (MyApp) getApplication();

        mEventDetail = (Event) getIntent().getSerializableExtra("event_detail");
        // Defaults to true, so the first load runs the sign-count check unless the caller passes
        // false.
        isgetSignCount = getIntent().getBooleanExtra("isgetSignCount", true);
        select_tab = getIntent().getLongExtra("select_tab", 1);
        mStatChartView = (RoundProgressBar) findViewById(R.id.statChartView);
        mStatChartView.setOnClickListener(this);

        mStatTitleTextView = (TextView) findViewById(R.id.statEventTitle);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        if (mScrollView != null) {
            mScrollView.setOnRefreshListener(this);
            // Only pull-from-start is enabled, so onPullUpToRefresh is never triggered.
            mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        tvMessageCount = (TextView) findViewById(R.id.tv_message_count);

        mBackTextView = (TextView) findViewById(R.id.img_back);
        mBackTextView.setOnClickListener(this);
        mMenuBarTextView = findViewById(R.id.menuBarTextView);
        mMenuBarTextView.setOnClickListener(this);

        mTotalJoinTextView = (TextView) findViewById(R.id.total_tv);
        mUnSignTextView = (TextView) findViewById(R.id.tv_un_signed);

        mStartSignBtn = (Button) findViewById(R.id.startSignBtn);
        mStartSignBtn.setOnClickListener(this);

        pag_total_tv = (TextView) findViewById(R.id.pag_total_tv);
        pagTotalLinear = (LinearLayout) findViewById(R.id.pag_total);
        no_pag_tv = (TextView) findViewById(R.id.no_pag_tv);
        pag_ll = (LinearLayout) findViewById(R.id.pag_ll);

        no_pag_ll = (LinearLayout) findViewById(R.id.no_pag_ll);
        no_pag_ll.setOnClickListener(this);

        mUnSignCountLayout = findViewById(R.id.un_sign_count_layout);
        mSumJoinCountLayout = findViewById(R.id.sum_join_count_layout);
        mUnSignCountLayout.setOnClickListener(this);
        mSumJoinCountLayout.setOnClickListener(this);
        pagTotalLinear.setOnClickListener(this);

        tv_wait_count = (TextView) findViewById(R.id.tv_wait_count);

        // On API 11 and later, AsyncTask.execute runs tasks one at a time in submission order, so
        // these queue behind UpdateStatusTask. Operation code 1 is logged only outside WLAN mode,
        // and SIGN_MODE 3 also starts a local data sync.
        try {
            new UpdateStatusTask().execute(isgetSignCount);
            new MessageLogCountTask().execute();
            if (!mApp.isWlanMode)
                new UpdataPoerationLogTask().execute(1);
            new EventUserSearchFieldTask().execute();
            if (mApp.SIGN_MODE == 3) {
                new DownloadTask(3).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化推流相关环境
        StreamingEnv.init(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Only the id is read from the new intent. The reload then takes its id from
        // mApp.CurrentEventId, and false skips the sign-count check.
        mEventId = ((Event) intent.getSerializableExtra("event_detail")).EventId;
        //执行新的装载更新UI----填充UI-------
        new UpdateStatusTask().execute(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The open event becomes the previous one and CurrentEventId is reset to 0. PreEventId is
        // also written to preferences as a string.
        mApp.PreEventId = mApp.CurrentEventId;
        mApp.CurrentEventId = 0;
        //结束事件
        if (!mApp.isWlanMode)
            new UpdataPoerationLogTask().execute(2);
        Intent intent = new Intent(this,SelectEventActivity.class);
        intent.putExtra("is_editor", is_editor);
        intent.putExtra("select_tab",select_tab);
        //退出时重置 des_open 标记
        PrefDef.put("des_open", "0");
        //保存上一次退出的id
        PrefDef.put("PreEventId",String.valueOf(mApp.PreEventId));
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        // Every branch that opens an attendee list first checks JoinCanList. The response and
        // customSearch extras stay null until their tasks have finished.
        switch (v.getId()) {

            // Payment rows open the order list only in spot mode: orderType 1 from the total-money
            // row, and 0 from the unpaid-money row below.
            case R.id.pag_total:
                if (mApp.isSpot) {
                    intent = new Intent(EventDetailManagerActivity.this, PaymentOrderActivity.class);
                    intent.putExtra("orderType",1);
                    startActivity(intent);
                }
                break;

            // ShowType picks the list view: 1 from the unsigned count, 0 from the total count and
            // the join list, 2 from the progress chart.
            case R.id.un_sign_count_layout:
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                intent = new Intent(EventDetailManagerActivity.this, EventUsersActivity.class);
                intent.putExtra("ShowType",1);
                intent.putExtra("EventId", mEventId);
                intent.putExtra("SpotStatus", response);
                intent.putExtra("customSearch", customSearch);
                intent.putExtra("Event", mEventDetail);
                startActivity(intent);
                break;

            case R.id.sum_join_count_layout:
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                intent = new Intent(EventDetailManagerActivity.this, EventUsersActivity.class);
                intent.putExtra("ShowType",0);
                intent.putExtra("EventId", mEventId);
                intent.putExtra("SpotStatus", response);
                intent.putExtra("customSearch",customSearch);
                intent.putExtra("Event",mEventDetail);
                startActivity(intent);
                break;

            case R.id.no_pag_ll:
                if (mApp.isSpot) {
                    intent = new Intent(EventDetailManagerActivity.this, PaymentOrderActivity.class);
                    intent.putExtra("orderType",0);
                    startActivity(intent);
                }
                break;

            case R.id.llMesageView:
                startActivity(new Intent(EventDetailManagerActivity.this,MessageLogActivity.class));
                break;

            case R.id.llEventDetailView:

                MobclickAgent.onEvent(this, "eventManage_detail");

                // The event URL comes from the loaded response; before loading succeeds, this tap
                // does nothing.
                if (response != null) {
                    Intent detailIntent = new Intent(EventDetailManagerActivity.this, EventDetailsActivity.class);
                    detailIntent.putExtra("eventUrl", response.EventUrl);
                    startActivity(detailIntent);
                }
                break;

            case R.id.llWaitJoinListView:

                // The review list opens only when SIGN_MODE is 1; every other mode shows a tip
                // toast.
                if (mApp.SIGN_MODE != 1) {
                    Toast.makeText(EventDetailManagerActivity.this, R.string.audit_do_tips, Toast.LENGTH_SHORT).show();
                    return;
                }

                startActivity(new Intent(EventDetailManagerActivity.this,
                        PandingEventUsersActivity.class));

                break;

            case R.id.llJoinListView:
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                MobclickAgent.onEvent(this, "eventManage_eventUserList");
                intent = new Intent(EventDetailManagerActivity.this, EventUsersActivity.class);
                intent.putExtra("ShowType",0);
                intent.putExtra("Event", mEventDetail);
                intent.putExtra("EventId", mEventId);
                intent.putExtra("SpotStatus", response);
                intent.putExtra("customSearch",customSearch);
                if (response != null)
                    intent.putExtra("UploadEventListUrl", response.UploadEventListUrl);
                startActivity(intent);

                break;
            case R.id.llEditEventInfoView:
                MobclickAgent.onEvent(this, "eventManage_eventEdit");
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.EventEdit)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }

                intent = new Intent(EventDetailManagerActivity.this, CreateOrEditorEventActivity.class);
                // The id from the loaded response is preferred, with mEventId as fallback. Request
                // code 200 is matched in onActivityResult.
                if (response != null) {
                    intent.putExtra("eventId", response.EventId);
                } else {
                    intent.putExtra("eventId", mEventId);
                }
                intent.putExtra("intent_type", com.belredex.utils.EventConstant.EVENT_EDIT);
                startActivityForResult(intent, 200);
                break;

            case R.id.startSignBtn: // 去签到

                if (!CheckPermissionUtils.checkPermission(UserPermissionEnum.IsSignIn)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                MobclickAgent.onEvent(this, "eventManage_beganSign");

                Intent startIntent = new Intent(EventDetailManagerActivity.this, SelectSpotActivity.class);
                startIntent.putExtra("Event", mEventDetail);
                startIntent.putExtra("EventId", mEventId);
                // UploadEventListUrl is added only when response has loaded; the sign-in screen
                // then gets no such extra.
                if (response != null)
                    startIntent.putExtra("UploadEventListUrl", response.UploadEventListUrl);
                startActivity(startIntent);
                break;

            case R.id.llSendTicketView:
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.SendMsg)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }

                MobclickAgent.onEvent(this, "eventManage_sentTicket");

                startActivity(new Intent(EventDetailManagerActivity.this, TicketSendActivity.class));
                break;

            case R.id.llSendSmsNotifyView:

                if (!CheckPermissionUtils.checkPermission(EventAdminRole.SendMsg)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                MobclickAgent.onEvent(this, "eventManage_sentNotice");

                startActivity(new Intent(EventDetailManagerActivity.this, NoticeSendActivity.class));
                break;

            case R.id.llReportChartView:
                selectReportPopu();
                break;

            // Same exit steps as onBackPressed: log code 2 unless in WLAN mode, move
            // CurrentEventId into PreEventId, reset it to 0, return to SelectEventActivity and
            // store PreEventId.
            case R.id.img_back:
                if (!mApp.isWlanMode) {
                    new UpdataPoerationLogTask().execute(2);
                }
                mApp.PreEventId = mApp.CurrentEventId;
                Log.d("123", "------13131313----------->>>>>>PreEventId>>>>>>>" + mApp.PreEventId);
                mApp.CurrentEventId = 0;
                Intent in = new Intent(EventDetailManagerActivity.this, SelectEventActivity.class);
                in.putExtra("is_editor", is_editor);
                in.putExtra("select_tab", select_tab);
                startActivity(in);
                PrefDef.put("PreEventId", String.valueOf(mApp.PreEventId));
                finish();
                break;

            case R.id.menuBarTextView:
                showPopupWindow(v);
                break;

            // This view is inflated by showPopupWindow, so popupWindow is set whenever it is
            // clicked. The popup closes before the permission check, so a refusal dialog appears
            // on its own.
            case R.id.detele_tv:
                MobclickAgent.onEvent(this, "eventManage_deletEvent");
                popupWindow.dismiss();
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.EventDelete)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                // A positive mEventId is required. Dialog type 2 means delete; copy_tv below uses
                // type 1.
                if (mEventId > 0) {
                    dialogDetele(getString(R.string.detel_activity), 2);
                }
                break;

            case R.id.copy_tv:
                MobclickAgent.onEvent(this, "eventManage_copyEvent");
                popupWindow.dismiss();
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.EventAdd)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                if (mEventId > 0) {
                    dialogDetele(getString(R.string.verify_activity), 1);
                }
                break;

            case R.id.share_tv:
                MobclickAgent.onEvent(this, "eventManage_shareEvent");
                popupWindow.dismiss();
                // Sharing needs the loaded ShareUrl; otherwise a toast reports the missing address
                // and showShare is not reached.
                if (response == null || response.ShareUrl == null) {
                    Toast.makeText(this, R.string.address_not_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                showShare();
                break;

            case R.id.event_media_tv:
                popupWindow.dismiss();
                // The recorder list gets the logo and title of the event passed in by intent, not
                // of the loaded response.
                intent = new Intent(EventDetailManagerActivity.this, BRecorderListActivity.class);
                intent.putExtra("Event_image", mEventDetail.Logo);
                intent.putExtra("Event_title", mEventDetail.Title);
                startActivity(intent);
                break;

            case R.id.llFeedbackView:
                intent = new Intent(EventDetailManagerActivity.this, WebActivity.class);
                intent.putExtra("title", getString(R.string.feedback));
                intent.putExtra("url","https://www.feedback.example/Pushings/InformationDataForm/ApplyIndex/41089453/1560027614?enc=YOUR_ENC_TOKEN&ChannelManagementId=1560184573");
                startActivity(intent);
                break;

            case R.id.create_posters_tv:
                // Posters open only in SIGN_MODE 1 outside WLAN mode; in other cases the tap does
                // nothing and the popup stays open.
                if (mApp.SIGN_MODE == 1) {
                    if (!mApp.isWlanMode) {
                        intent = new Intent(EventDetailManagerActivity.this, PosterListActivity.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                }

                break;

            case R.id.statChartView:

                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }

                intent = new Intent(EventDetailManagerActivity.this, EventUsersActivity.class);
                intent.putExtra("ShowType",2);
                intent.putExtra("EventId", mEventId);
                intent.putExtra("SpotStatus", response);
                intent.putExtra("customSearch",customSearch);
                intent.putExtra("Event", mEventDetail);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shows a confirm dialog with the given message. On OK, type 1 runs CopyEvent and type 2 runs
     * DeteleEvent; any other type only closes it.
     */
    private void dialogDetele(String message, final int type) {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.apply_show_phone_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        // The custom layout is set after show(), because AlertDialog installs its default layout
        // when first shown and would replace content set earlier.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView dialogMsg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialogMsg.setText(message);

        TextView dialogOkTextView = (TextView) layout.findViewById(R.id.dialog_ok);
        dialogOkTextView.setText(R.string.ok);
        dialogOkTextView.setTextColor(getResources().getColor(R.color.delete_color));
        dialogOkTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == 1) {
                    new CopyEvent().execute();
                } else if (type == 2) {
                    new DeteleEvent().execute();
                }
            }
        });
        TextView dialogCancelTextView = (TextView) layout.findViewById(R.id.dialog_cancel);
        dialogCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Opens the overflow menu under v, but only after response has loaded, since the poster entry
     * depends on response.IsShowPoster. The poster item and its divider appear only when that flag
     * is set and the device is not a tablet.
     */
    private void showPopupWindow(View v) {
        if (response == null) {
            Toast.makeText(EventDetailManagerActivity.this, R.string.failed_message_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mDeteleEventTextView = (TextView) view.findViewById(R.id.detele_tv);
        mCopyEventTextView = (TextView) view.findViewById(R.id.copy_tv);
        mShareEventTextView = (TextView) view.findViewById(R.id.share_tv);
        mEventMediaTv = (TextView) view.findViewById(R.id.event_media_tv);
        createPostersTv = (TextView) view.findViewById(R.id.create_posters_tv);
        line_view = view.findViewById(R.id.line_view);
        if (response.IsShowPoster) {
            if (!AppNetworkInfo.isTablet(this)) {
                createPostersTv.setVisibility(View.VISIBLE);
                line_view.setVisibility(View.VISIBLE);
            }
        }
        mEventMediaTv.setOnClickListener(this);
        mDeteleEventTextView.setOnClickListener(this);
        mCopyEventTextView.setOnClickListener(this);
        mShareEventTextView.setOnClickListener(this);
        createPostersTv.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set because, on older platform versions, a PopupWindow without
        // one is not dismissed by outside touches or back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v);
    }

    /**
     * Loads the event's SpotStatus and settings, pushes them into mApp, caches the share image,
     * then refreshes the dashboard views. It is started from onCreate, onNewIntent,
     * pull-to-refresh and onActivityResult.
     */
    private class UpdateStatusTask extends AsyncTask<Boolean, Void, SpotStatus> implements
            DialogInterface.OnCancelListener {

        /**
         * Shadows the activity field of the same name; each run keeps its own flag.
         */
        boolean isgetSignCount;
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The HUD is cancelable, with this task as cancel listener.
            mProgressHUD = ProgressHUD.show(EventDetailManagerActivity.this,
                    getResources().getString(R.string.loading), true, true,
                    this);
        }

        @Override
        protected SpotStatus doInBackground(Boolean... params) {
            try {
                // A missing or empty argument means true. execute(false) gives false, while
                // execute() with no arguments, as in onActivityResult, gives true.
                isgetSignCount = params == null || params.length != 1 || params[0];
                mEventId = mApp.CurrentEventId;
                // response is assigned first. If a later step throws, such as the image download,
                // the views are still filled from it; if this call throws, response keeps its
                // previous value.
                response = mApp.Api.GetEventManagerData(mEventId, mApp.UserId, true);
                mEventDetail.Fields = response.Fields;
                // Each setting is stored twice in mApp: as the live object and as a Gson string in
                // the ...2 fields. Both are set before initDataFilterMap and saveAllStatus run.
                mApp.JoinCates2=new Gson().toJson(response.JoinCates);
                mApp.EventFiledsPermissions = response.EventFiledsPermissions;
                mApp.EventFiledsPermissions2 = new Gson().toJson(response.EventFiledsPermissions);
                mApp.EventUserPermissions2=new Gson().toJson(response.UserPermissions);
                mApp.EventUserPermissions = response.UserPermissions;
                mApp.fields=response.Fields;
                mApp.EventDataPermissionType = response.EventDataPermissionType;//数据权限
                mApp.UserEventDataFilters = response.UserEventDataFilters;//数据权限筛选
                mApp.UserEventDataFilters2 = new Gson().toJson(response.UserEventDataFilters);//数据权限筛选序列化
				mApp.IsOpenFaceSign=response.IsOpenFaceSign;//人脸识别按钮控制
				mApp.IsSignCodeEncrypt = response.IsSignCodeEncrypt;//是否开放EntCode加密签到
                mApp.EnableModules2 = new Gson().toJson(response.EnableModules);
                // EnableModules is round-tripped through JSON so mApp holds it as a List<String>.
                mApp.EnableModules = mApp.Api.gson.fromJson(mApp.EnableModules2,new TypeToken<List<String>>() {}.getType());

                mApp.initDataFilterMap();
                MyApp.getInstance().saveAllStatus();
                //预先拉取分享图片到本地
                BaseImageDownloader baseImageDownloader = new BaseImageDownloader(EventDetailManagerActivity.this);
                // The share image is fetched here so showShare can attach a local file at once. It
                // is written as shareeventicon.jpg at the external storage root and overwritten on
                // each load.
                InputStream inputStream = baseImageDownloader.getStream(response.ShareImage, null);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                //不压缩图片质量
                mShareImagePath = saveBitmap(bitmap, "shareeventicon.jpg", Bitmap.CompressFormat.JPEG);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "UpdateStatusTask--->" + e.toString());
            }

            // Runs outside the try, so the pending count is refreshed even when the status load
            // failed.
            waitCount = mApp.Api.eventJoinWaitCount();

            return response;
        }

        @Override
        protected void onPostExecute(SpotStatus result) {
            mProgressHUD.dismiss();

            if (waitCount != 0) {
                tv_wait_count.setVisibility(View.VISIBLE);
                tv_wait_count.setText(waitCount+"");
            }else {
                tv_wait_count.setVisibility(View.GONE);
            }

            // The refresh spinner is stopped before the null check, so it also stops when loading
            // failed.
            if (mScrollView != null) mScrollView.onRefreshComplete();
            if (result == null) {
                return;
            }
            mApp.ScrmCompanyId = result.ScrmCompanyId;
            if (isgetSignCount) {
                // SignCountTask receives the unsigned count: 120 joined and 90 signed in passes
                // 30.
                new SignCountTask().execute(result.TotalJoinCount - result.signIn);
            }
            // Total joins are stored under the current event id as key; event 42 uses key "42".
            SharedPreferencesHelper.getInstance().putInt(mApp.CurrentEventId + "", result.TotalJoinCount);
            if (result.EventTitle != null) {
                mStatTitleTextView.setText(result.EventTitle);
            }

            // The ring's max is the total and its progress is the signed-in count, so 120 and 90
            // fill three quarters of it.
            mStatChartView.setMax(result.TotalJoinCount);
            mStatChartView.setProgress(result.signIn);

            mTotalJoinTextView.setText(result.TotalJoinCount + "");
            mUnSignTextView.setText((result.TotalJoinCount - result.signIn) + "");

            // The payment row is hidden only when both the total and the unpaid amount are exactly
            // zero.
            if (result.TotalMoney == 0 && result.NoPayMoney == 0) {
                pag_ll.setVisibility(View.GONE);
            } else {
                pag_ll.setVisibility(View.VISIBLE);
                pag_total_tv.setText(StringHelper.doubleTrans1(result.TotalMoney) + "");
                no_pag_tv.setText(StringHelper.doubleTrans1(result.NoPayMoney) + "");
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();

        }

    }

    /**
     * Started only from UpdateStatusTask.onPostExecute after a non-null result, so response is set
     * when doInBackground reads it.
     */
    public class SignCountTask extends AsyncTask<Integer, Void, Integer> {
        int unSign;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            unSign = params[0];
            try {
                return mApp.Api.getSignCount(response.EventId, response.ScrmCompanyId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == null) {
                return;
            }
            // With unSign 30, a result of 0 or 20 calls popupWindowBySginCount, while 30 or 50 do
            // not. A failed request yields null and is silently ignored.
            if (result <= 0 || unSign > result) {
                popupWindowBySginCount(result, unSign);

            }
        }
    }

    /**
     * A null or empty string from deteleEvent counts as success; any other string is an error
     * message. An exception becomes a generic error text, so a failure never passes as success.
     */
    private class DeteleEvent extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                result = mApp.Api.deteleEvent(mEventId);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, e.toString());
                result = getString(R.string.tips_getdataerror_);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(TextUtils.isEmpty(result)) {
                // After a delete the event is gone, so the screen returns to SelectEventActivity
                // with is_editor 1 and closes.
                is_editor = 1;
                Intent intent = new Intent(EventDetailManagerActivity.this, SelectEventActivity.class);
                intent.putExtra("is_editor", is_editor);
                intent.putExtra("select_tab",select_tab);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(EventDetailManagerActivity.this,result,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class CopyEvent extends AsyncTask<Void, Void, EventDetails> {

        @Override
        protected EventDetails doInBackground(Void... params) {
            EventDetails result = null;
            try {
                result = mApp.Api.copyEvent(mEventId);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(EventDetails result) {
            // Success needs a copied EventDetails with a positive EventId. The editor gets the
            // source event's id, the copy and EVENT_COPY, and reports back through request code
            // 200.
            if(result != null && result.EventId > 0) {
                Intent intent = new Intent(EventDetailManagerActivity.this,CreateOrEditorEventActivity.class);
                intent.putExtra("eventId", mEventDetail.EventId);
                intent.putExtra("is_copy", true);
                intent.putExtra("EventDetails", result);
                intent.putExtra("intent_type", com.belredex.utils.EventConstant.EVENT_COPY);
                startActivityForResult(intent, 200);
            } else {
                Toast.makeText(EventDetailManagerActivity.this,R.string.copy_event_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        try {
            super.onPullDownToRefresh(refreshView);
            new UpdateStatusTask().execute(false);
            new MessageLogCountTask().execute();
            new EventUserSearchFieldTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Builds the share sheet entirely from response, so callers must check response and ShareUrl
     * first, as the share_tv branch does.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(response.EventTitle);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(response.ShareUrl);
        // A ShareEventTime T and address A give the text "时间:T\n地址:A"; an empty address leaves
        // only the time line.
        String string = "时间:" + response.ShareEventTime;
        String address = response.EventAddress;
        if (TextUtils.isEmpty(address)) {
            oks.setText(string);
        } else {
            String string1 = string + "\n地址:" + address;
            oks.setText(string1);
        }
        oks.setImageUrl(response.ShareImage);// 网络图片地址
        oks.setUrl(response.ShareUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // For the platform names "Wechat", "WechatMoments" and "QQ", the local image file
                // and web-page type are used. Other platforms keep the image URL set above.
                if ("Wechat".equals(platform.getName()) || "WechatMoments".equals(platform.getName())) {
                    // mShareImagePath is empty before the first successful load and null after a
                    // failed save; both cases fall back to the default drawable saved as
                    // shareicon_default.jpg.
                    if (TextUtils.isEmpty(mShareImagePath)) {
                        String imagePath = saveDrawableById(R.drawable.eventshareicon_default, "shareicon_default.jpg", Bitmap.CompressFormat.JPEG);
                        paramsToShare.setImagePath(imagePath);
                    } else {
                        paramsToShare.setImagePath(mShareImagePath);
                    }
                    //微信web页面分享
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                } else if ("QQ".equals(platform.getName())) {
                    if (TextUtils.isEmpty(mShareImagePath)) {
                        String imagePath = saveDrawableById(R.drawable.eventshareicon_default, "shareicon_default.jpg", Bitmap.CompressFormat.JPEG);
                        paramsToShare.setImagePath(imagePath);
                    } else {
                        paramsToShare.setImagePath(mShareImagePath);
                    }
                    //QQ web页面分享
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
            }
        });
        // Only errors produce output: the stack trace is printed. Completion and cancel have no
        // visible effect.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.getMessage();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                arg0.isClientValid();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 with result 201 reloads. The returned id goes into CurrentEventId too,
        // because UpdateStatusTask reads its id from there, and the argument-less execute runs the
        // sign-count check.
        if (requestCode == 200) {
            if (resultCode == 201) {
                is_editor = 1;
                mEventId = data.getLongExtra("eventid", 0);
                mApp.CurrentEventId = mEventId;
                new UpdateStatusTask().execute();
            }
        }
    }

    /**
     * Path of the cached share image: empty until UpdateStatusTask saves it, and null if that save
     * failed.
     */
    String mShareImagePath = "";

    /**
     * 图片的Id转换为Drawable再转为Bitmap,返回文件路径
     *
     * @param drawableId 图片资源Id
     * @param filePath   外部存储目录下的文件名
     */
    public String saveDrawableById(int drawableId, String filePath, Bitmap.CompressFormat format) {
        // Works only for bitmap-backed drawables, because drawableToBitmap casts to
        // BitmapDrawable.
        Drawable drawable = idToDrawable(drawableId);
        return saveBitmap(drawableToBitmap(drawable), filePath, format);
    }

    public Drawable idToDrawable(int drawableId) {
        return getResources().getDrawable(drawableId);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A drawable that is not a BitmapDrawable, such as a shape or vector resource, makes this
        // cast throw ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();

        return bitmap;
    }

    /**
     * Writes to the root of external storage and overwrites any file with that name. Quality 100
     * is the highest JPEG quality. null is returned if writing failed, and bmp must not be null,
     * since only IOException is caught.
     */
    public String saveBitmap(Bitmap bmp, String filePath, Bitmap.CompressFormat format) {
        File file = new File(Environment.getExternalStorageDirectory(), filePath);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(format, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Loads the custom search field set into customSearch, which the attendee-list intents carry.
     * Errors are swallowed, leaving the previous value, which is null on the first run.
     */
    public class EventUserSearchFieldTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Void result = null;
            try {
                customSearch = mApp.Api.getCustomSearchField();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Fetches the unread message count for the badge on llMesageView; a failed request yields null
     * and hides the badge.
     */
    public class MessageLogCountTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                return mApp.Api.getMessageCount();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            if(result != null && result > 0) {
                // The badge caps at 99: 150 shows "99", 5 shows "5", and 0, a negative count or a
                // failure hides it.
                if(result > 99) {
                    tvMessageCount.setText("99");
                } else {
                    tvMessageCount.setText(result + "");
                }
                tvMessageCount.setVisibility(View.VISIBLE);
            } else {
                tvMessageCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends an operation log entry for mEventId with the code from params[0]: 1 when the screen
     * opens, 2 when leaving. The third argument is 0L, and both result and errors are ignored.
     */
    public class UpdataPoerationLogTask extends AsyncTask<Integer, Void, HYSignInDeviceOperationLog> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected HYSignInDeviceOperationLog doInBackground(Integer... params) {
            try {
                return mApp.Api.saveOperationLog(mEventId, params[0], 0L);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(HYSignInDeviceOperationLog result) {


        }
    }

    /**
     * Syncs attendees and scan logs into the local database while showing progress messages from
     * EventSync events.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {

        Intent intent;
        int mode;

        /**
         * Only mode 3 is used here; it also controls stopping and restarting DownloadService.
         */
        public DownloadTask(int mode) {
            this.mode = mode;
            intent = new Intent(EventDetailManagerActivity.this, DownloadService.class);
        }

        @Override
        protected void onPreExecute() {
            // This HUD cannot be cancelled by the user. It is kept in the activity field so
            // onDestroy can dismiss it if the screen closes mid-sync.
            mProgressHUD = ProgressHUD.show(EventDetailManagerActivity.this,
                    getString(R.string.lable_Syn), true, false, null);
            super.onPreExecute();
        }

        @Subscribe
        public void onEventMainThread(EventSync syn) {
            Log.d("567", "----->>>>onEventMainThread=" + syn);
            if (syn == null) return;
            final int synCount = syn.syncCount;
            final int syncLogCount = syn.syncLogCount;
            EventDetailManagerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If both counts are non-zero, the log-count message replaces the sync-count
                    // message.
                    if (synCount != 0)
                        mProgressHUD.setMessage(getString(R.string.sync_count_msg, synCount));
                    if (syncLogCount != 0)
                        mProgressHUD.setMessage(getString(R.string.sync_log_count_msg, syncLogCount));
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // For mode 3, DownloadService is stopped before the sync and started again in
            // onPostExecute.
            if (mode == 3)
                stopService(intent);
            // Registered here and unregistered in onPostExecute, which also runs after the early
            // no-network return, so progress events arrive only while the task runs.
            EventBus.getDefault().register(this);
            if (!AppNetworkInfo.isNetworkAvailable(EventDetailManagerActivity.this)) {
                return getString(R.string.tips_getdataerror_nowifi);
            }
            //网络获取全部人员

            if (mApp.Api.db.getEventUserCount(mApp
                    .CurrentEventId) <= 0) {
                try {
                    //删除原有人员
                    mApp.Api
                            .RemoveSameUser(mApp.CurrentEventId);
                    // Outside spot mode, users are fetched by spot account for CurrentSpotId; in
                    // spot mode all remote users of the event are synced.
                    if (!mApp.isSpot) {
                        mApp.Api.GetUserListBySpotAccount(
                                mApp.CurrentEventId,
                                mApp.CurrentSpotId, null);
                    } else {//正常的event同步参会人
                        mApp.Api.SynRemoteAllUser2Local(
                                mApp.CurrentEventId);

                    }
                    // A failed scan-log sync is only logged and does not turn the task's result
                    // into an error.
                    try {
                        //同步扫码记录
                        mApp.Api.SynScanLogToLocal(mApp.CurrentEventId,
                                mApp.CurrentSpotId, mApp.CurrentSpotCounting);
                    } catch (Exception e) {
                        Log.v(BaseConfig.LogKey, e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v(BaseConfig.LogKey, e.toString());
                    return getString(R.string.tips_getdataerror_);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            if (mode == 3)
                startService(intent);
            EventBus.getDefault().unregister(this);
            // A non-null result is an error text, shown as a centered toast with the error sound.
            // Null means success: the status is saved and a beep plays.
            if (result != null) {
                toast = Toast.makeText(EventDetailManagerActivity.this, result,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mApp.PlayError();
            } else {
                mApp.saveAllStatus();
                mApp.PlayBeep();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Only the activity-level HUD from DownloadTask is dismissed here.
        super.onDestroy();
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

    @Override
    public void onInventory(String response) {
    }

    /**
     * Handles the two choices of the report dialog. Statistics opens without a permission check,
     * while the console requires SignInControl.
     */
    private class ReportClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_shooting:
                    MobclickAgent.onEvent(EventDetailManagerActivity.this, "eventManage_statistics");
                    Intent intent = new Intent(EventDetailManagerActivity.this,StatisticsMainActivity.class);
                    intent.putExtra("eventid", mEventId);
                    EventDetailManagerActivity.this.startActivity(intent);
                    dialogReport.dismiss();
                    break;
                case R.id.select_console:

                    // The dialog is closed before the permission check, so a refusal leaves only
                    // the permission dialog on screen.
                    dialogReport.dismiss();
                    if (!CheckPermissionUtils.checkPermission(UserPermissionEnum.SignInControl)) {
                        PublicMehod.showPermissionDialog(EventDetailManagerActivity.this);
                        return;
                    }
                    Intent intentSign = new Intent(EventDetailManagerActivity.this, ConsoleActivity.class);
                    intentSign.putExtra("eventid", mEventId);
                    intentSign.putExtra("SpotStatus", response);
                    EventDetailManagerActivity.this.startActivity(intentSign);
                    break;

            }
        }
    }

    /**
     * Replaced each time selectReportPopu runs; ReportClick and the cancel button dismiss the
     * dialog through this field.
     */
    Dialog dialogReport;

    /**
     * Builds a new full-screen dialog on each call and wires its two report choices to fresh
     * ReportClick instances.
     */
    private void selectReportPopu(){
        dialogReport = new Dialog(this,R.style.Dialog_Fullscreen);
        dialogReport.setContentView(R.layout.report_popu_layout);
        TextView select_shooting = (TextView) dialogReport.findViewById(R.id.select_shooting);
        TextView select_console = (TextView) dialogReport.findViewById(R.id.select_console);
        TextView popu_cancel = (TextView) dialogReport.findViewById(R.id.popu_cancel);
        dialogReport.show();
        select_shooting.setOnClickListener(new ReportClick());
        select_console.setOnClickListener(new ReportClick());
        popu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReport.dismiss();
            }
        });
    }

    /**
     * Search field set loaded by EventUserSearchFieldTask and forwarded to EventUsersActivity;
     * null until that task succeeds.
     */
    CustomSearchBean customSearch;
    /**
     * Last SpotStatus loaded by UpdateStatusTask, shared by click handlers, popups, sharing and
     * SignCountTask; null before the first successful load.
     */
    SpotStatus response = null;
    /**
     * Read only in onCreate, from the intent, and passed to the first UpdateStatusTask, which
     * keeps its own copy.
     */
    boolean isgetSignCount = true;
}

/*
 * Shows the attendee list of the current event at one sign-in spot and lets staff search it, scan
 * a code to look someone up, sign a user in by their code, or cancel a sign-in. Tab changes, the
 * search box, pull gestures and returns from other screens all end in a ReadAllUserList task,
 * which loads one page from the online or WLAN API and replaces the list. Pulling up appends later
 * pages from the local database instead. The shared state is the list, the page counter, the
 * signed filter and showType. Sync messages from EventBus update sign flags in place and can show
 * a prompt to reload.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.belredex.adapter.TickSignEventUsersAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.api.SyncDataMsg;
import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.ResultMessage;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.belredex.qiandao.utils.LogUtil;
import com.belredex.qiandao.utils.ModifyLogsUtils;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.SharedPreferencesHelper;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself as the click, tab, refresh and list-item listener, and relies on the base class
 * to route those callbacks to the overrides below.
 */
public class SiginWayActivity extends BaseActivity {
    private ListView mListView;

    private TickSignEventUsersAdapter allAdapter;
    private TextView tvBack, tvTitle, updataPrompt;
    private RadioButton rbAll, rbSigned, rbUnsign;
    private ImageView mScanImage; // 扫码按钮
    private EditText etSearchText;
    private LinearLayout no_data_ll;

    private RadioGroup rgUserTab;
    private PullToRefreshListView lvUserAll;
    private LinearLayout menu_bottom;

    /**
     * Read once from the application in onCreate, so switching events later does not change the
     * list this screen shows.
     */
    private long eventId;
    /**
     * Sign filter passed to every search: -1 for all users, 1 for signed and 0 for unsigned, as
     * set by the tabs.
     */
    private int mSignedType;
    /**
     * 0 is the all tab, 1 the signed tab, 2 the unsigned tab and 4 a keyword or scanned-code
     * search; ReadAllUserList reads it to decide about the saved total and the update prompt.
     */
    private int showType;
    Toast toast;

    /**
     * Backing list owned by allAdapter; ReadAllUserList replaces its contents, pull-up appends to
     * it, and sync messages change flags on its items.
     */
    private List<EventUser> listAll;
    private Spot spot; // 签到站信息
    private RelativeLayout searchLayout;
    /**
     * Request code for the scanner screen; its result is used as a search keyword rather than as a
     * spot login.
     */
    private static final int REQUEST_SPOT_LOGIN_CODE = 2;
    private MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_users_dagou_layout);

        app = (MyApp) getApplication();

        // Raised for as long as this screen is alive and cleared again in onDestroy.
        app.isSelectSignIn = true;
        eventId = app.CurrentEventId;
        Intent intent = getIntent();
        // The extra picks the initial tab in initView: 0 checks all, 1 checks unsigned and 2
        // checks signed; any other value checks no tab, so no list is loaded.
        showType = intent.getIntExtra("ShowType", 0);
        spot = (Spot) intent.getSerializableExtra("spot");
        listAll = new ArrayList<EventUser>();
        initView();

        // Registered after initView so sync messages never arrive before the adapter and views
        // exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        updataPrompt = (TextView) findViewById(R.id.updata_prompt);
        updataPrompt.setOnClickListener(this);
        mScanImage = (ImageView) findViewById(R.id.scan_image);
        mScanImage.setOnClickListener(this);
        tvBack = (TextView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rgUserTab = (RadioGroup) findViewById(R.id.rg_user_tab);
        rbAll = (RadioButton) findViewById(R.id.tab_all);
        rbSigned = (RadioButton) findViewById(R.id.tab_signed);
        rbUnsign = (RadioButton) findViewById(R.id.tab_unsign);
        no_data_ll = (LinearLayout) findViewById(R.id.no_data_ll);
        menu_bottom = (LinearLayout) findViewById(R.id.menu_bottom);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);

        rgUserTab.setOnCheckedChangeListener(this);
        tvBack.setOnClickListener(this);

        lvUserAll = (PullToRefreshListView) findViewById(R.id.lv_user_all);
        // BOTH allows pull-down to reload and pull-up to load the next page; onPullUpToRefresh
        // narrows this to start-only once the last page is reached.
        lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = lvUserAll.getRefreshableView();

        lvUserAll.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Footer added with no data object, so tapping it gives onItemClick a null item, which
        // GotoUser ignores.
        TextView footerView = new TextView(this);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText(R.string.not_see_msg);
        mListView.addFooterView(footerView);
        mListView.setFooterDividersEnabled(false);

        etSearchText = (EditText) findViewById(R.id.et_search_user);
        // Enter on key-down runs a keyword search with the current sign filter from page 1;
        // returning false still lets the EditText handle the key itself.
        etSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showType = 4;
                    page = 1;
                    LoadAllEventUser(mSignedType,
                            etSearchText.getText().toString());
                }
                return false;
            }
        });

        // The adapter wraps listAll, so each change to that list must be followed by
        // notifyDataSetChanged.
        allAdapter = new TickSignEventUsersAdapter(this, listAll);
        mListView.setAdapter(allAdapter);
        page = 1;

        // Checking a radio button fires onCheckedChanged, which performs the first load; initView
        // does not load the list directly.
        if (showType == 0) {
            rbAll.setChecked(true);
        } else if (showType == 1) {
            rbUnsign.setChecked(true);
        } else if (showType == 2) {
            rbSigned.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.scan_image:
                // scanType 2 is passed to the scanner, and the scanned text comes back through
                // onActivityResult under REQUEST_SPOT_LOGIN_CODE.
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("scanType", 2);
                startActivityForResult(intent, REQUEST_SPOT_LOGIN_CODE);
                break;
            case R.id.updata_prompt:
                // Reloads from page 1 with an empty keyword and the current sign filter, as a
                // refresh so the total can be saved again, then hides the prompt.
                ReadAllUserList readAllUserList = new ReadAllUserList(showType, true);
                readAllUserList.execute(new String[]{String.valueOf(mSignedType),
                        ""});
                updataPrompt.setVisibility(View.GONE);
                break;
        }

    }

    @Subscribe
    public void onEventMainThread(SyncDataMsg msg) {
        if (msg == null) {
            return;
        }

        boolean isShow = false;

        /**
         * 监听新增变更
         */
        List<EventUser> remoteEvents = msg.eventJoinResult.changeEventJoins;
        if (remoteEvents != null && remoteEvents.size() > 0) {
            // Changes the message's own list in place, keeping only entries that equal an item
            // already shown. For example, if 3 users changed and none are on screen, the size
            // becomes 0 and the reload prompt is shown.
            remoteEvents.retainAll(listAll);
            Log.d("1234", "------####---->" + remoteEvents.size());
            // 变更的参会人都不在当前列表中时，提示有新数据
            if (remoteEvents.size() <= 0) {
                isShow = true;
            }
        }

        // For scan logs at the current spot, each matching list user's IsSignInBySignLog is set to
        // the opposite of the log's IsDeleted flag, so a deleted log marks the user as not signed.
        List<ScanLog> list = msg.scanLogResult.changeScanLogs;
        for (ScanLog scanlog : list) {
            boolean delete = scanlog.IsDeleted;
            long joinId = scanlog.JoinId;
            long SpotId = scanlog.SpotId;
            if (SpotId == MyApp.getInstance().CurrentSpotId) {
                for (EventUser user : listAll) {
                    if (joinId == user.JoinId) {
                        if (delete) {
                            user.IsSignInBySignLog = false;
                        } else {
                            user.IsSignInBySignLog = true;
                        }
                    }
                }
            }
        }

        // Copied into a final local so the Runnable can read it.
        final boolean finalNewAddUser = isShow;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalNewAddUser) {
                    updataPrompt.setVisibility(View.VISIBLE);
                }
                allAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Request codes 100 and 300 share the same handling: reset to page 1 and the all view,
            // then after one second clear the search box and reload as a refresh. 300 is the code
            // GotoUser uses for the user detail screen.
            if (requestCode == 100) {
                page = 1;
                showType = 0;
                lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearchText.setText("");
                        lvUserAll.onRefreshComplete();
                        ReadAllUserList readAllUserList = new ReadAllUserList(showType, true);
                        readAllUserList.execute(new String[]{String.valueOf(mSignedType), ""});
                    }
                }, 1000);

            } else if (requestCode == REQUEST_SPOT_LOGIN_CODE) {
                // The scanner returns its text in the "data" extra; a non-empty value is trimmed,
                // shown in the search box and searched from page 1 as showType 4.
                String code = data.getStringExtra("data");
                if (!TextUtils.isEmpty(code)) {
                    showType = 4;
                    page = 1;
                    etSearchText.setText(code.trim());
                    LoadAllEventUser(mSignedType, code.trim());
                }

            } else if (requestCode == 300) {
                page = 1;
                showType = 0;
                lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearchText.setText("");
                        lvUserAll.onRefreshComplete();
                        ReadAllUserList readAllUserList = new ReadAllUserList(showType, true);
                        readAllUserList.execute(new String[]{String.valueOf(mSignedType), ""});
                    }
                }, 1000);
            }
        }
    }

    /**
     * 1-based page read by the list tasks when they run; each full reload sets it back to 1 and
     * only pull-up raises it.
     */
    int page = 1;
    /**
     * Rows per page; a page with fewer rows than this counts as the last one.
     */
    int pageSize = 30;
    /**
     * Set by each load; while true, pull-up only shows the last-page toast and does not query.
     */
    private boolean isLastData = false;
    /**
     * Total from the most recent load in the all view; above 2000, pull-down asks for confirmation
     * before reloading.
     */
    private int mAllUserTotal = 0;
    /**
     * Passed unchanged to every search call in this class.
     */
    private String fieldName = "";
    /**
     * Together with joinModifyLogs, a single instance kept for the activity's life and handed to
     * ModifyLogsUtils and editGuest when a sign-in is cancelled.
     */
    List<FieldModifyDetail> fieldsList = new ArrayList<FieldModifyDetail>();
    JoinModifyLogs joinModifyLogs = new JoinModifyLogs();

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        // Each tab records analytics, sets showType, restarts at page 1 and loads with the
        // matching sign filter: -1 for all, 1 for signed, 0 for unsigned.
        switch (checkedId) {
            case R.id.tab_all:
                MobclickAgent.onEvent(this, "eventUserList_all");
                showType = 0;
                page = 1;
                LoadAllEventUser(-1, null);
                break;
            case R.id.tab_signed:
                MobclickAgent.onEvent(this, "eventUserList_signin");
                showType = 1;
                page = 1;
                LoadAllEventUser(1, null);
                break;
            case R.id.tab_unsign:
                MobclickAgent.onEvent(this, "eventUserList_unsignin");
                showType = 2;
                page = 1;
                LoadAllEventUser(0, null);
                break;
            default:
                break;
        }
    }

    // 读取所有用户
    private void LoadAllEventUser(int signedType, String keyword) {
        // Stored before loading so later reloads, pull-up paging and the sync prompt reuse the
        // same filter.
        mSignedType = signedType;

        switch (showType) {
            case 0:
                break;
            case 1:
                if (app.isSpot) {
                } else {
                    if (app.spotType == 4) {
                    }
                }
                break;
            case 2:
                if (app.isSpot) {
                } else {
                    if (app.spotType == 4) {
                    }
                }
                break;
            case 3:
                break;
        }
        // Loaded without the refresh flag, so it does not overwrite the total saved for the all
        // view.
        ReadAllUserList readAllUserList = new ReadAllUserList(showType, false);
        readAllUserList.execute(new String[]{String.valueOf(signedType),
                keyword});
    }


    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        String label = DateUtils.formatDateTime(getApplicationContext(), System
                .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // mAllUserTotal only changes while showType is 0, so the check uses the last total from
        // the all view even on other tabs.
        if (mAllUserTotal > 2000) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.apply_show_phone_dialog, null);
            Dialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(true);
            dialog.show();
            dialog.getWindow().setContentView(linearLayout);
            TextView message = (TextView) linearLayout.findViewById(R.id.dialog_msg);
            message.setText(getString(R.string.list_ref));
            TextView ok = (TextView) linearLayout.findViewById(R.id.dialog_ok);
            ok.setText(R.string.queren);
            ok.setTextColor(getResources().getColor(R.color.delete_color));
            final Dialog finalDialog = dialog;
            final String finalLabel = label;
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalDialog.dismiss();
                    pullDownUserInfo(refreshView, finalLabel);
                }
            });

            TextView cancel = (TextView) linearLayout.findViewById(R.id.dialog_cancel);
            cancel.setText(R.string.cancel);
            final Dialog finalDialog1 = dialog;
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling must end the pull animation itself, because no reload runs to do
                    // it.
                    lvUserAll.onRefreshComplete();
                    finalDialog1.dismiss();
                }
            });
        } else {
            pullDownUserInfo(refreshView, label);
        }
    }

    private void pullDownUserInfo(PullToRefreshBase refreshView, String label) {
        // The label is the current date and time, formatted when the pull began.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
        page = 1;
        // After 100 ms the search box and prompt are cleared and the list reloads from page 1 with
        // an empty keyword as a refresh, so the total for the all view can be saved again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updataPrompt.setVisibility(View.GONE);
                etSearchText.setText("");
                lvUserAll.onRefreshComplete();
                ReadAllUserList readAllUserList = new ReadAllUserList(showType, true);
                readAllUserList.execute(new String[]{String.valueOf(mSignedType), ""});
            }
        }, 100);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
        super.onPullUpToRefresh(refreshView);
        // Switching to start-only mode stops further pull-up attempts until a full reload sets
        // BOTH again.
        if (isLastData) {
            lvUserAll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            lvUserAll.onRefreshComplete();
            Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
        } else {
            lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
            // The page is advanced before the query; the posted Runnable reads it one second
            // later.
            page = page + 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserListResult result;
                    String key = etSearchText.getText().toString().trim();
                    // Paging reads the local database with the keyword now in the search box,
                    // while every full reload passes an empty keyword.
                    result = app.Api.db.SearchUserList(eventId, mSignedType, key, page,
                                pageSize, spot, fieldName, false);
                    lvUserAll.onRefreshComplete();
                    // For example, with pageSize 30, a page of 12 rows marks the end and a page of
                    // 30 allows another pull-up.
                    if (result.data.size() < pageSize) {
                        isLastData = true;
                    } else {
                        isLastData = false;
                    }
                    // Appended rather than replaced, so earlier pages stay on screen.
                    listAll.addAll(result.data);
                    allAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * Passes the user to the detail screen as Gson JSON in the "userinfo" extra, using request
     * code 300 so that returning with RESULT_OK reloads the list.
     */
    private void GotoUser(EventUser user) {
        if (user == null)
            return;

        String json = app.Api.gson.toJson(user);
        Intent intent = new Intent(this, UserDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userinfo", json);
        intent.putExtras(bundle);
        startActivityForResult(intent, 300);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        // The item comes from the ListView's adapter, which includes the footer, so it may be
        // null.
        EventUser user = (EventUser) parent.getItemAtPosition(position);

        // The detail screen opens only when the application's isSpot flag is set; otherwise a tap
        // does nothing.
        if (app.isSpot) {
            GotoUser(user);
        }
    }

    public void editSignStatus(EventUser user) {
        if (user == null)
            return;

        // A user already signed in through a scan log gets a confirmation dialog to cancel it; any
        // other user is signed in straight away with their SignInCode.
        if (user.IsSignInBySignLog) {
            dialog(user);
        } else {
            SignInByCodeTask signInTask = new SignInByCodeTask();
            signInTask.execute(new String[]{user.SignInCode});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so EventBus no longer calls a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        app.isSelectSignIn = false;
    }

    /**
     * 自动解析扫码结果
     *
     * @return 是否真的验证成功了
     */
    private String AutoPraseResult(UserListResult result) {
        // Returns "OK" only when the code signed exactly one user; every failure returns "NO", and
        // most failures show a centred toast and play the error sound. A null result means the
        // request failed or the code was empty.
        if (result == null) {
            toast = Toast.makeText(this, getString(R.string.tips_getdataerror),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            app.PlayError();
            return "NO";
        }

        // WLAN 模式需要判断用户是否可以操作签到
        if (app.isWlanMode == true) {
            if (result.success == false) {
                toast = Toast.makeText(this, result.message,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                app.PlayError();
                return "NO";
            }
            if (result.CanScan == false) {
                toast = Toast.makeText(this, R.string.notcanscan,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                app.PlayError();
                return "NO";
            }
        } else {
            // MessageCode=-10 时弹窗提示
            if (result.MessageCode == -10) {
                popupWindowBySginCount(0, -10000);
                return "NO";
            }
            if (result.ShouldScan == false) {
                toast = Toast.makeText(this, R.string.notcanscan,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                app.PlayError();
                return "NO";
            }
        }

        // Checked again for both modes, so in online mode it is tested only after MessageCode and
        // ShouldScan.
        if (result.success == false) {
            toast = Toast.makeText(this, result.message,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            app.PlayError();
            return "NO";
        }

        // Starts a spot status request once the result has passed all checks, before the number of
        // returned users is examined.
        UpdateStatusLable();

        if (result.data != null && result.data.size() >= 1) {
            // 验证成功
            if (result.data.size() == 1 && result.logId > 0) {
                // 通过签到码获取签到信息，并自动提交签到数据
                toast = Toast.makeText(this, R.string.sign_success_by_tick,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (result.IsRepeat == false) {
                    app.PlayBeep();
                }
                return "OK";

            } else {
                // 多个验证码或者卡号,提示用户
                if (result.data != null && result.data.size() > 0) {
                    // With several matches and ShouldScan true the result is "NO" with no message;
                    // with ShouldScan false the can't-scan toast and error sound follow.
                    if (result.ShouldScan == true) {
                        return "NO";
                    } else {
                        toast = Toast.makeText(this, R.string.notcanscan,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        app.PlayError();
                        return "NO";
                    }
                } else {
                    // 扫码错误
                    return "NO";
                }
            }
        } else {
            return "NO";
        }
    }

    /**
     * 刷新签到状态的Label
     */
    private void UpdateStatusLable() {
        // Runs off the UI thread; AutoPraseResult does not wait for it.
        UpdateStatusTask updateStatusTask = new UpdateStatusTask();
        updateStatusTask.execute();
    }

    private class UpdateStatusTask extends AsyncTask<Void, Void, SpotStatus> {
        @Override
        protected SpotStatus doInBackground(Void... params) {
            SpotStatus result = null;
            try {
                // Chooses the WLAN or online API like the other tasks; the online call also passes
                // the current bus name, or an empty string when no bus is set.
                if (app.isWlanMode == true) {
                    result = app.wlanApi.GetSpotStatus(eventId,
                            spot.SpotId, 0, app.spotType);

                } else {
                    result = app.Api.GetSpotStatusV2(eventId,
                            spot.SpotId, 0, app.spotType,
                            app.CurrentBusBean == null ? "" : app.CurrentBusBean.BusName, spot);
                }

            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(SpotStatus status) {
            if (status == null)
                return;

        }
    }

    /**
     * Confirmation before cancelling a sign-in; only the OK button changes anything, and the task
     * it starts reloads the list when done.
     */
    private void dialog(final EventUser eventUser) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.apply_show_mode_dialog_msg, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setContentView(linearLayout);
        TextView message = (TextView) linearLayout.findViewById(R.id.tv_msg);
        message.setText(getString(R.string.tick_tip));
        TextView ok = (TextView) linearLayout.findViewById(R.id.dialog_ok);
        ok.setText(getString(R.string.queren));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The local flags are cleared first so the user object sent to the server already
                // shows the user as not signed in.
                eventUser.IsSignIn = false;
                eventUser.IsSignInBySignLog = false;
                new EditEventUserTask().execute(eventUser);
            }
        });

        TextView cancel = (TextView) linearLayout.findViewById(R.id.dialog_cancel);
        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private class EditEventUserTask extends AsyncTask<EventUser, Void, Boolean> {
        @Override
        protected Boolean doInBackground(EventUser... params) {
            EventUser eventUser = params[0];
            // Only in sign mode 3, and only for a user with a uuid, is a change record built that
            // logs IsSignIn going from true to false.
            if (app.SIGN_MODE == 3 && eventUser != null && !TextUtils.isEmpty(eventUser.uuid)) {
                ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, eventUser, "IsSignIn", "true", "false");
            }
            ResultMessage updateUserStatus = MyApp.getInstance().Api.editGuest(eventUser, DevicesUtils.getDeviceId(), joinModifyLogs);
            // When editGuest succeeds without an error, the server's copy of the user replaces the
            // local one and supplies the JoinId used next.
            if (updateUserStatus != null && updateUserStatus.error == null) {
                eventUser = updateUserStatus.eventUser;
            }
            // The sign-in is cancelled by JoinId whatever editGuest returned; only after it
            // succeeds is the local scan log for this user and spot deleted.
            boolean result = MyApp.getInstance().Api
                    .cancelSignIn(eventUser.JoinId);
            if (result) {
                MyApp.getInstance().Api.db.delScanLogByJoinAndSpot("" + eventUser.JoinId, eventId, "" + spot.SpotId);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both branches reset to page 1 and reload the list as a refresh with the current
            // filter. The false branch shows its toast and reloads at once; the true branch shows
            // a centred toast and reloads after 100 ms.
            if (!result) {
                Toast.makeText(SiginWayActivity.this, R.string.unsign_success, Toast.LENGTH_SHORT).show();
                lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                etSearchText.setText("");
                ReadAllUserList reloadList = new ReadAllUserList(showType, true);
                reloadList.execute(new String[]{String.valueOf(mSignedType), ""});
            } else {
                toast = Toast.makeText(SiginWayActivity.this, R.string.unsign_by_tick,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);

                page = 1;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearchText.setText("");
                        lvUserAll.onRefreshComplete();
                        ReadAllUserList readAllUserList = new ReadAllUserList(showType, true);
                        readAllUserList.execute(new String[]{String.valueOf(mSignedType), ""});
                    }
                }, 100);
            }
        }
    }

    private class SignInByCodeTask extends AsyncTask<String, Void, UserListResult>
            implements DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            // The HUD is cancelable and uses this task as its cancel listener, so dismissing it
            // cancels the request.
            mProgressHUD = ProgressHUD
                    .show(SiginWayActivity.this, getResources()
                            .getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result is
            // checked and no reload follows.
            this.cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected UserListResult doInBackground(String... params) {
            UserListResult result = null;

            // An empty code skips the request and returns null, which AutoPraseResult reports as a
            // data error.
            if (params == null || params[0].length() < 1)
                return result;

            // Signs in at the application's current spot and counting setting rather than at the
            // spot passed in the intent.
            if (app.isWlanMode == true) {
                result = app.wlanApi.SignInByCodeHandler(
                        eventId, app.CurrentSpotId,
                        app.CurrentSpotCounting, params[0]);

            } else {
                result = app.Api.SignInByCodeHandler(eventId,
                        app.CurrentSpotId,
                        app.CurrentSpotCounting, params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserListResult result) {
            mProgressHUD.dismiss();

            // The list reloads only after a confirmed single sign-in; every "NO" path leaves it as
            // it is.
            String flag = AutoPraseResult(result);
            if (flag.equals("OK") == false) {
                return;
            }
            lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);

            page = 1;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etSearchText.setText("");
                    lvUserAll.onRefreshComplete();
                    ReadAllUserList readAllUserList = new ReadAllUserList(showType, true);
                    readAllUserList.execute(new String[]{String.valueOf(mSignedType), ""});
                }
            }, 100);
        }
    }  // END: SignInByCodeTask

    // 读取用户列表
    protected class ReadAllUserList extends AsyncTask<String, Void, UserListResult>
            implements DialogInterface.OnCancelListener {
        /**
         * Each task has its own HUD, so a new task always finds it null and shows one unless the
         * activity is finishing.
         */
        ProgressHUD mProgressHUD;
        int showViewType = 0;
        boolean isRefresh;

        public ReadAllUserList(int showViewType, boolean isRefresh) {
            this.showViewType = showViewType;
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            // Skipped while finishing, because a dialog cannot be shown for a finishing activity.
            if (!isFinishing() && (mProgressHUD == null || !mProgressHUD.isShowing())) {
                mProgressHUD = ProgressHUD.show(SiginWayActivity.this, getResources()
                        .getString(R.string.loading), true, false, this);
            }
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            this.cancel(true);

            if (!isFinishing()&&mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }

        @Override
        protected UserListResult doInBackground(String... params) {
            UserListResult result = null;
            try {
                // params[0] is the sign filter as text and params[1] the keyword; a failed parse
                // or any exception in the API calls makes the task return null.
                int signType = Integer.parseInt(params[0]);
                String searchText = params[1];
                if (app.isWlanMode == true) {
                    result = app.wlanApi.SearchUserList(
                            eventId,
                            signType,
                            searchText, page, pageSize, isRefresh,
                            spot, fieldName);
                } else {
                    LogUtil.e(BaseConfig.LogKey, "signed：" + signType);
                        result = app.Api.SearchUserList(
                                eventId,
                                signType,
                                searchText, page, pageSize, isRefresh,
                                spot, fieldName, true);
                }
                // Runs for both API modes, so sign flags from the local scan logs are applied to
                // whatever the server returned before the list shows it.
                result = app.Api.db.getEventUserSignStatusBySignLog(result);
            } catch (Exception e) {
                LogUtil.e(BaseConfig.LogKey, "读取用户列表失败：" + e.toString());
                e.printStackTrace();
                return null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(UserListResult result) {
            if (!isFinishing()&&mProgressHUD != null) {
                mProgressHUD.dismiss();
            }

            // A failed load leaves the current list, views and pull state unchanged.
            if (result == null || result.data == null) {
                return;
            }

            // The empty layout is shown only for an empty all view; an empty tab or search keeps
            // the list and search bar visible so the user can change them.
            if (result.data.size() == 0 && showViewType == 0) {
                no_data_ll.setVisibility(View.VISIBLE);
                menu_bottom.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                lvUserAll.setVisibility(View.GONE);
            } else {
                no_data_ll.setVisibility(View.GONE);
                menu_bottom.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                lvUserAll.setVisibility(View.VISIBLE);

                // Only the paging flag is set here; a full reload does not restore BOTH mode
                // itself.
                if (result.data.size() < pageSize) {
                    isLastData = true;
                } else {
                    isLastData = false;
                }
                // The list is replaced rather than added to, because every caller starts from page
                // 1.
                listAll.clear();
                listAll.addAll(result.data);
                lvUserAll.onRefreshComplete();
                allAdapter.notifyDataSetChanged();

                // 刷新全部列表时记录总数
                if (isRefresh == true && showType == 0) {
                    // A refresh in the all view saves the event's total under the event id as a
                    // string; later loads compare against it.
                    SharedPreferencesHelper.getInstance().putInt("" + eventId, result.total);
                }

                // In the all view, outside WLAN mode, a saved total that differs from the new one
                // shows the reload prompt, but only when EventDataPermissionType is -1. For
                // example, saved 120 and loaded 118 shows the prompt; equal totals hide it. Spot
                // type 4 without isSpot always hides it.
                int saveAllSize = SharedPreferencesHelper.getInstance().getInt("" + eventId);
                if (app.isSpot == false && app.spotType == 4) {
                    updataPrompt.setVisibility(View.GONE);
                } else
                if (showType == 0 && saveAllSize != result.total && app.isWlanMode == false) {
                    //当全部列表数量和现场库不一致时，判断当前使用用户权限是否为超级管理员，如果不是超级管理员（EventDataPermissionType!=-1）不提示
                    if (app.EventDataPermissionType != null && app.EventDataPermissionType.intValue() == -1) {
                        updataPrompt.setVisibility(View.VISIBLE);
                    } else {
                        updataPrompt.setVisibility(View.GONE);
                    }
                } else {
                    updataPrompt.setVisibility(View.GONE);
                }

                // The all view's total is kept for the 2000-row check in onPullDownToRefresh;
                // every view writes its own total into the title.
                if (showType == 0) {
                    mAllUserTotal = result.total;
                }
                tvTitle.setText(getString(R.string
                        .signuser_title_count, "" + result.total));
            }
        }
    }
}

/*
 * Shows an event's attendee list as pages of 30 rows, with tabs for all, signed and unsigned
 * users, a keyword or scanned-code search, pull-down refresh and pull-up paging. A full reload
 * goes through ReadAllUserList, which reads page 1 in the background and replaces the contents of
 * listAll. Pull-up instead appends the next page, read straight from app.Api.db. The fields page,
 * showType, mSignedType, spot and fieldName are shared state read by every query, so each path
 * sets them before starting a load. EventBus updates and the results of child screens (request
 * codes 2, 100, 300, 1100 and 1200) either patch single rows in listAll or trigger a fresh page-1
 * load.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.client.android.CaptureActivity;
import com.belredex.adapter.EventUsersAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.CustomSearchBean;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinField;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.qiandao.utils.LogUtil;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.SharedPreferencesHelper;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EventUsersActivity extends BaseActivity {
    public static boolean isRunCheck = false;
    /**
     * Request code for the QR scanner; the text it returns is trimmed and used as a search
     * keyword.
     */
    private static final int REQUEST_SPOT_LOGIN_CODE = 2;
    private RadioGroup rgUserTab;
    private RadioButton rbAll, rbSigned, rbUnsign;
    private LinearLayout no_data_ll, menu_bottom, maxChoose;
    private RelativeLayout searchLayout;
    private TextView mAddUser, mLoadUser, setVisiContent, updataPrompt, share, daoru_mingdan;
    private EventUsersAdapter allAdapter;
    private EditText etSearchText;
    private ImageView mScanImage, menuBarTextView, ivMaxChoose;
    private TextView tvChoose, tvTitle, tvBack;
    private int CheckTimeCount = 0;
    /**
     * Event id taken from the intent extra (0 if absent); page-1 queries use it, and its string
     * form is the SharedPreferences key for the stored attendee total.
     */
    private long EventId = 0;
    private long LastLogId = 0;
    private PullToRefreshListView lvUserAll;
    private ListView mListView;
    /**
     * One-based page index; every full reload resets it to 1 and only a successful pull-up
     * increments it.
     */
    int page = 1;
    /**
     * A load that returns fewer rows than this marks the last page; for example, 12 rows sets
     * isLastData, while 30 rows leaves paging open.
     */
    int pageSize = 30;
    private boolean isLastData = false;
    /**
     * Total from the latest all-tab load; above 2000, a pull-down refresh first asks for
     * confirmation.
     */
    private int mAllUserTotal = 0;
    /**
     * Sign filter last passed to LoadAllEventUser: -1 all, 0 unsigned, 1 signed; refreshes, pages
     * and child-screen reloads reuse it.
     */
    private int mSignedType;
    List<JoinField> joinFieldList = null;
    /**
     * The adapter is constructed over this list, so every update changes its contents in place and
     * then calls notifyDataSetChanged.
     */
    private List<EventUser> listAll;
    private MyApp app;
    /**
     * Load mode: 0 all, 1 signed, 2 unsigned (set by the tabs), 4 keyword or scan search;
     * ReadAllUserList copies it, and only mode 0 can show the empty-state view or record the
     * total.
     */
    private int showType;
    private SpotStatus response;
    private CustomSearchBean customSearch;
    private String mUploadEventListUrl;
    private int counting;
    private boolean isSpot;
    private int spotType;
    private long eventId;
    private long spotId;
    /**
     * Spot filter passed to every query; null means no spot filter, and MaxChooseUserActivity's
     * result replaces or clears it.
     */
    private Spot spot;
    /**
     * Field chosen for local search, shown as the search hint; it is cleared whenever a spot
     * filter is chosen, and so is fieldName, which is what the queries receive.
     */
    private String selectFieldName = "";
    private String fieldName = "";
    private boolean fromChecksetting;

    /**
     * EventBus delivers this on the posting thread, so the list change is moved to the UI thread
     * before the adapter is notified.
     */
    @Subscribe
    public void onEventMainThread(final EventUser eventUser) {
        if (eventUser != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // indexOf matches by equals, so a known user is updated where it sits, and any
                    // other user is put at the top where it is visible without reloading.
                    int index = listAll.indexOf(eventUser);
                    if (index != -1) {
                        listAll.set(index, eventUser);//适用于签到，签离，撤销都不影响列表
                    } else {
                        listAll.add(0, eventUser);
                    }

                    allAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);

    }

    /**
     * User whose detail screen was last opened; a request 300 result falls back to it when no user
     * is returned.
     */
    EventUser clickEventUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_users_layout);
        app = (MyApp) getApplication();
        EventBus.getDefault().register(this);
        eventId = app.CurrentEventId;
        spotId = app.CurrentSpotId;
        counting = app.CurrentSpotCounting;
        spotType = app.spotType;
        isSpot = app.isSpot;
        Intent intent = getIntent();
        response = (SpotStatus) intent.getSerializableExtra("SpotStatus");
        showType = intent.getIntExtra("ShowType", 0);
        EventId = intent.getLongExtra("EventId", 0);
        spot = (Spot) intent.getSerializableExtra("spot");
        mUploadEventListUrl = intent.getStringExtra("UploadEventListUrl");
        customSearch = (CustomSearchBean) intent.getSerializableExtra("customSearch");
        fromChecksetting = intent.getBooleanExtra("from_checksetting", false);
        // Must exist before initView, because the adapter is built over this list instance.
        listAll = new ArrayList<>();
        initView();

    }


    /**
     * Binds the views and listeners and builds the adapter; checking a tab at the end fires
     * onCheckedChanged, which performs the first load.
     */
    private void initView() {
        tvChoose = (TextView) findViewById(R.id.tv_choose);
        ivMaxChoose = (ImageView) findViewById(R.id.iv_max_choose);
        maxChoose = (LinearLayout) findViewById(R.id.maxChoose);
        maxChoose.setOnClickListener(this);
        updataPrompt = (TextView) findViewById(R.id.updata_prompt);
        updataPrompt.setOnClickListener(this);
        mScanImage = (ImageView) findViewById(R.id.scan_image);
        mScanImage.setOnClickListener(this);
        daoru_mingdan = (TextView) findViewById(R.id.daoru_mingdan);
        daoru_mingdan.setOnClickListener(this);
        share = (TextView) findViewById(R.id.share);
        share.setOnClickListener(this);
        tvBack = (TextView) findViewById(R.id.img_back);
        menuBarTextView = (ImageView) findViewById(R.id.menuBarTextView);
        menuBarTextView.setOnClickListener(this);
        // The top-right menu is offered only in SIGN_MODE 1 with spots enabled.
        if (app.SIGN_MODE == 1 && app.isSpot)
            menuBarTextView.setVisibility(View.VISIBLE);
        else
            menuBarTextView.setVisibility(View.GONE);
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
        // BOTH enables pull-down refresh and pull-up paging; pull-up narrows this to
        // PULL_FROM_START once the last page is reached.
        lvUserAll.setMode(PullToRefreshListView.Mode.BOTH);
        mListView = lvUserAll.getRefreshableView();
        lvUserAll.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Non-data footer row; its item is null, so the click and long-click handlers ignore it.
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.not_see_msg);
        mListView.addFooterView(textView);
        mListView.setFooterDividersEnabled(false);
        etSearchText = (EditText) findViewById(R.id.et_search_user);
        etSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter starts a keyword search from page 1 under the current sign filter;
                // returning false still lets the EditText handle the key.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    showType = 4;
                    page = 1;
                    LoadAllEventUser(mSignedType, etSearchText.getText().toString());
                }
                return false;
            }
        });
        // joinFieldList stays null when no customSearch extra was passed.
        if (customSearch != null) {
            joinFieldList = customSearch.TableFields;
        }
        allAdapter = new EventUsersAdapter(this, listAll, joinFieldList,
                response == null ? null : response.Fields);
        allAdapter.setSpot(spot);
        mListView.setAdapter(allAdapter);
        page = 1;
        // Intent ShowType 1 checks the unsigned tab and 2 the signed tab; onCheckedChanged then
        // overwrites showType, e.g. 1 becomes 2 with signed filter 0. Any other value checks no
        // tab, so no first load runs here.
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
            // add_user, load_user and set_visi_content live in the popup, so popupWindow has been
            // created by showPopupWindow before these cases run.
            case R.id.add_user:
                popupWindow.dismiss();
                // Adding needs the JoinAdd role; the editor's result comes back as request 300 and
                // is merged into the list.
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinAdd)) {
                    PublicMehod.showPermissionDialog(EventUsersActivity.this);
                    return;
                }
                startActivityForResult(new Intent(this, EditUserInfoActivityV2.class), 300);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.updata_prompt:
                // The update prompt reloads page 1 with refresh=true and an empty keyword, which
                // also stores the new total as the baseline.
                page = 1;
                new ReadAllUserList(showType, true).execute(String.valueOf(mSignedType), "");
                updataPrompt.setVisibility(View.GONE);
                break;
            case R.id.scan_image:
                Intent scanint = new Intent(EventUsersActivity.this, CaptureActivity.class);
                // The scanner result arrives under REQUEST_SPOT_LOGIN_CODE and is handled in
                // onActivityResult.
                scanint.putExtra("scanType", 2);
                startActivityForResult(scanint, REQUEST_SPOT_LOGIN_CODE);
                break;
            case R.id.load_user:
                popupWindow.dismiss();
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinAdd)) {
                    PublicMehod.showPermissionDialog(EventUsersActivity.this);
                    return;
                }
                MobclickAgent.onEvent(EventUsersActivity.this, "eventUserList_upload");
                // Nothing opens when no upload URL was passed in; a successful import returns as
                // request 100 and triggers a reload.
                if (!TextUtils.isEmpty(mUploadEventListUrl)) {
                    Intent loadListIntent = new Intent(getBaseContext(), UploadListActivity.class);
                    loadListIntent.putExtra("mUploadEventListUrl", mUploadEventListUrl);
                    startActivityForResult(loadListIntent, 100);
                }
                break;
            // Same import path as the popup entry, reached from the bottom bar and without a popup
            // to dismiss.
            case R.id.daoru_mingdan:
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinAdd)) {
                    PublicMehod.showPermissionDialog(EventUsersActivity.this);
                    return;
                }
                MobclickAgent.onEvent(EventUsersActivity.this, "eventUserList_upload");
                if (!TextUtils.isEmpty(mUploadEventListUrl)) {
                    Intent loadListIntent = new Intent(getBaseContext(), UploadListActivity.class);
                    loadListIntent.putExtra("mUploadEventListUrl", mUploadEventListUrl);
                    startActivityForResult(loadListIntent, 100);
                }
                break;
            case R.id.share:
                showShare();
                break;
            case R.id.set_visi_content:
                // Passes the current field list and event; request 1200 returns the edited list
                // for the adapter.
                Intent setFieldIntent = new Intent(this, SetUserHideFieldActivity.class);
                setFieldIntent.putExtra("joinFieldList", (Serializable) joinFieldList);
                setFieldIntent.putExtra("Event", response);
                startActivityForResult(setFieldIntent, 1200);
                popupWindow.dismiss();
                break;
            case R.id.menuBarTextView:
                showPopupWindow(v);
                break;
            case R.id.maxChoose:
                // Hands the current search field, spot and checksetting flag to the picker;
                // request 1100 returns which filter mode was chosen.
                Intent intent = new Intent(this, MaxChooseUserActivity.class);
                intent.putExtra("search_field", selectFieldName);
                intent.putExtra("spot", spot);
                intent.putExtra("fromChecksetting", fromChecksetting);
                startActivityForResult(intent, 1100);
                break;
            default:
                break;
        }
    }

    PopupWindow popupWindow;

    /**
     * Creates a new popup on every tap and keeps it in popupWindow so onClick can dismiss it.
     */
    private void showPopupWindow(View v) {

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.user_pop_window, null);

        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mAddUser = (TextView) contentView.findViewById(R.id.add_user);
        mLoadUser = (TextView) contentView.findViewById(R.id.load_user);
        setVisiContent = (TextView) contentView.findViewById(R.id.set_visi_content);
        View view = contentView.findViewById(R.id.view);
        mAddUser.setOnClickListener(this);
        mLoadUser.setOnClickListener(this);
        setVisiContent.setOnClickListener(this);
        if (!TextUtils.isEmpty(mUploadEventListUrl) && app.isSpot
                && app.SIGN_MODE == 1
                ) {
            mLoadUser.setVisibility(View.GONE);//取消外网导入用户列表
            view.setVisibility(View.GONE);
        } else {
            mLoadUser.setVisibility(View.GONE);//取消外网导入用户列表
            view.setVisibility(View.GONE);
        }
        // 设置好参数之后再show
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v);
    }

    /**
     * Builds the share sheet from the SpotStatus extra; the text carries the event time, plus an
     * address line only when an address is set.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(response.EventTitle);
        oks.setTitleUrl(response.ShareUrl);
        if (TextUtils.isEmpty(response.EventAddress))
            oks.setText("时间:" + response.ShareEventTime);
        else
            oks.setText("时间:" + response.ShareEventTime + "\n地址:" + response.EventAddress);
        oks.setImageUrl(response.ShareImage);
        oks.setUrl(response.ShareUrl);
        oks.setSite(getString(R.string.app_name));
        oks.show(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens are ignored; every branch below acts only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {//导入用户列表之后更新列表
                // After an import, this switches to all mode and reloads page 1 with refresh=true
                // after 1000 ms, keeping the current sign filter and clearing the search box.
                page = 1;
                showType = 0;
                lvUserAll.setMode(PullToRefreshListView.Mode.BOTH);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        etSearchText.setText("");
                        lvUserAll.onRefreshComplete();
                        new ReadAllUserList(showType, true).execute(String.valueOf(mSignedType), "");
                    }
                }, 1000);
            } else if (requestCode == REQUEST_SPOT_LOGIN_CODE) {//从二维码获取并搜索
                // The trimmed code both fills the search box and drives a mode-4 search from page
                // 1.
                String tempCode = data.getStringExtra("data");
                if (!TextUtils.isEmpty(tempCode)) {
                    showType = 4;
                    page = 1;
                    etSearchText.setText(tempCode.trim());
                    LoadAllEventUser(mSignedType, tempCode.trim());
                }

            } else if (requestCode == 300) {
                // The detail or edit screen may return the changed user; if it does not, the last
                // tapped user is written back instead.
                EventUser eventUser = (EventUser) data.getSerializableExtra("eventuser");
                if (eventUser != null) {
                    clickEventUser = eventUser;
                }
                // Same merge rule as the EventBus handler: replace the row in place, otherwise
                // insert at the top.
                int index = listAll.indexOf(clickEventUser);
                if (index != -1) {
                    listAll.set(index, clickEventUser);
                } else {
                    listAll.add(0, clickEventUser);
                }

                allAdapter.notifyDataSetChanged();
            } else if (requestCode == 1100) {
                // result_type 0 clears every filter, 1 enables a field-based search, and any other
                // value applies the returned spot; the filter icon turns red only while a field or
                // spot is set.
                int resultType = data.getIntExtra("result_type", 0);
                if (resultType == 0) {//取消
                    selectFieldName = "";
                    fieldName = "";
                    spot = null;
                } else if (resultType == 1) {//开启本地搜索
                    spot = null;
                    selectFieldName = data.getStringExtra("search_field");
                    fieldName = data.getStringExtra("fieldName");
                    etSearchText.setHint(selectFieldName);
                    if (TextUtils.isEmpty(selectFieldName)) {
                        tvChoose.setTextColor(ContextCompat.getColor(this, R.color.second_level_text_color));
                        ivMaxChoose.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.max_choose_user_2));
                    } else {
                        tvChoose.setTextColor(ContextCompat.getColor(this, R.color.red));
                        ivMaxChoose.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.max_choose_user));
                    }
                } else {//开启spot搜索
                    spot = (Spot) data.getSerializableExtra("spot");
                    selectFieldName = "";
                    fieldName = "";
                    if (spot == null) {
                        tvChoose.setTextColor(ContextCompat.getColor(this, R.color.second_level_text_color));
                        ivMaxChoose.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.max_choose_user_2));
                    } else {
                        tvChoose.setTextColor(ContextCompat.getColor(this, R.color.red));
                        ivMaxChoose.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.max_choose_user));
                    }
                }
                // Every 1100 result, whatever the mode, reloads page 1 of the all view after 1000
                // ms so the new filter takes effect.
                page = 1;
                showType = 0;
                lvUserAll.setMode(PullToRefreshListView.Mode.BOTH);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        etSearchText.setText("");
                        lvUserAll.onRefreshComplete();
                        new ReadAllUserList(showType, true).execute(String.valueOf(mSignedType), "");
                    }
                }, 1000);
            } else if (requestCode == 1200) {
                // The edited field list replaces joinFieldList, and the adapter is told which
                // fields to hide before redrawing.
                joinFieldList = (List<JoinField>) data.getSerializableExtra("fieldList");
                allAdapter.updateHideFiled(joinFieldList);
                allAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        // Each tab resets to page 1 and reloads with no keyword: all uses filter -1, signed uses
        // 1, unsigned uses 0.
        switch (checkedId) {
            case R.id.tab_all:
                MobclickAgent.onEvent(EventUsersActivity.this, "eventUserList_all"); // 全部成员
                showType = 0;
                page = 1;
                LoadAllEventUser(-1, null);
                break;
            case R.id.tab_signed:
                MobclickAgent.onEvent(EventUsersActivity.this, "eventUserList_signin"); // 已签成员
                showType = 1;
                page = 1;
                LoadAllEventUser(1, null);
                break;
            case R.id.tab_unsign:
                MobclickAgent.onEvent(EventUsersActivity.this, "eventUserList_unsignin"); // 未签成员
                showType = 2;
                page = 1;
                LoadAllEventUser(0, null);
                break;
            default:
                break;
        }
    }

    /**
     * @param signed                -1=所有用户 0=未签用户 1=已签用户
     * @param searchUserKeyWordKEYOP 关键字
     */
    private void LoadAllEventUser(int signed, String searchUserKeyWordKEYOP) {
        // Storing the filter here lets later refreshes, pages and child-screen reloads repeat the
        // same query.
        mSignedType = signed;
        if (showType == 1 || showType == 2) {
            if (app.isSpot) {
                //查询需要加上spot的参数
            } else {
                if (app.spotType != 0) {
                    //查询需要加上spot的参数
                }
            }
        }
        // refresh=false, so a tab or search load never updates the stored total; the keyword may
        // be null.
        new ReadAllUserList(showType, false).execute(String.valueOf(mSignedType), searchUserKeyWordKEYOP);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemLongClick(parent, view, position, id);
        // Deleting is offered only in SIGN_MODE 1 or 3 with spots enabled; returning true consumes
        // the long press so no item click follows.
        if (app.SIGN_MODE == 1 || app.SIGN_MODE == 3) {
            if (!app.isSpot) return false;//如果不开启Spot，在普通模式中次功能不开放
        } else {
            return false;
        }
        EventUser tempEventUser = (EventUser) parent.getItemAtPosition(position);
        if (tempEventUser == null) return false;
        dialogDetele(tempEventUser);
        return true;
    }

    /**
     * Shows a confirmation dialog; the JoinDelete role is checked only after the user confirms,
     * and then the delete runs in the background.
     */
    private void dialogDetele(final EventUser user) {
        LayoutInflater inflaterDl = LayoutInflater.from(this);
        final LinearLayout layout = (LinearLayout) inflaterDl.inflate(
                R.layout.apply_show_phone_dialog, null);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(EventUsersActivity.this).create();
        dialog.setCancelable(true);
        // AlertDialog builds its own content when shown, so the custom layout is set after show()
        // to avoid being replaced.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(getString(R.string.detele_user));
        TextView dialog_ok = (TextView) layout.findViewById(R.id.dialog_ok);
        dialog_ok.setText(R.string.queren);
        dialog_ok.setTextColor(getResources().getColor(R.color.delete_color));
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinDelete)) {
                    PublicMehod.showPermissionDialog(EventUsersActivity.this);
                    return;
                }
                new DeteleItemUser().execute(user);
            }
        });
        TextView dialog_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes one participant by JoinId; the API returns null on success or a message on failure.
     */
    class DeteleItemUser extends AsyncTask<EventUser, Void, String> {
        ProgressHUD mProgressHUD;
        EventUser deleteUser;

        @Override
        protected String doInBackground(EventUser... params) {
            String result = null;
            // Kept for onPostExecute, which removes this same object from listAll by equals.
            deleteUser = params[0];
            result = app.Api.deteledUser(params[0].JoinId);
            return result;
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(EventUsersActivity.this, "", true,
                    false, null);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressHUD.dismiss();
            // The analytics event is recorded whether or not the delete succeeded.
            MobclickAgent.onEvent(EventUsersActivity.this, "eventUserList_removeUser"); // 删除成员
            if (result != null) {
                // On failure the returned message is shown and the list stays unchanged.
                Toast.makeText(EventUsersActivity.this, result, Toast.LENGTH_LONG).show();
            } else {
                listAll.remove(deleteUser);
                allAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Loads one page into the list, replacing its contents; page, spot and fieldName are read from
     * the activity when doInBackground runs, not when the task is created.
     */
    protected class ReadAllUserList extends AsyncTask<String, Void, UserListResult> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        /**
         * showViewType is the mode captured at creation and decides whether an empty result shows
         * the empty-state view; refresh is forwarded to SearchUserList and allows the total to be
         * stored.
         */
        int showViewType = 0;
        boolean refresh = false;

        public ReadAllUserList(int showViewType, boolean refresh) {
            this.showViewType = showViewType;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            if (isFinishing()) return;

            if (mProgressHUD == null || !mProgressHUD.isShowing()) {
                // The HUD is cancelable with this task as its listener, so dismissing it by the
                // back key cancels the load.
                mProgressHUD = ProgressHUD.show(EventUsersActivity.this,
                        getResources().getString(R.string.loading), true, false, this);
            }
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // After cancel, AsyncTask skips onPostExecute, so the list keeps its previous
            // contents.
            cancel(true);
            if (isFinishing()) return;
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }

        @Override
        protected UserListResult doInBackground(String... params) {
            UserListResult result = null;
            try {
                // params[0] is the sign filter as text and params[1] the keyword, which may be
                // null or empty.
                int signed = Integer.parseInt(params[0]);
                String searchWords = params[1];
                if (app.isWlanMode) {
                    result = app.wlanApi.SearchUserList(EventId, signed, searchWords, page, pageSize, refresh, spot, fieldName);
                } else {
                    LogUtil.e(BaseConfig.LogKey, "signed：" + signed);
                    result = app.Api.SearchUserList(EventId, signed, searchWords, page, pageSize, refresh, spot, fieldName, false);
                }
                // 按签到点查询时，根据签到记录补全签到状态
                if (spot != null && spot.SpotType != 0) {
                    // This status pass goes through app.Api.db in WLAN mode as well.
                    result = app.Api.db.getEventUserSignStatusBySignLog(result);
                }
            } catch (Exception ex) {
                LogUtil.e(BaseConfig.LogKey, "读取用户列表失败：" + ex.toString());
                ex.printStackTrace();
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserListResult result) {
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            if (result == null || result.data == null) {
                return;
            }
            // An empty all-mode result hides the list, search bar and bottom menu; in any other
            // mode an empty result just clears the list, so a search with no matches keeps the
            // search bar.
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
                if (result.data.size() < pageSize) {
                    isLastData = true;
                } else {
                    isLastData = false;
                }
                // Replaces rather than appends, because this task always delivers page 1.
                listAll.clear();
                listAll.addAll(result.data);
                lvUserAll.onRefreshComplete();
                allAdapter.notifyDataSetChanged();

                // Only a refresh load in all mode saves the total as the baseline for the update
                // prompt.
                if (refresh && showType == 0) {
                    SharedPreferencesHelper.getInstance().putInt(EventId + "", result.total);
                }
                // The prompt shows in all mode, outside WLAN mode, when the stored total differs
                // and EventDataPermissionType is null or -1. Example: baseline 120 and server
                // total 125 shows it; tapping it reloads with refresh=true, stores 125 and hides
                // it.
                int refreshCount = SharedPreferencesHelper.getInstance().getInt(EventId + "");
                if (app.isSpot || (!app.isSpot && app.spotType != 4)) {
                    if (showType == 0
                            && refreshCount != result.total
                            && !app.isWlanMode
                            ) {
                        if (app.EventDataPermissionType == null
                                || app.EventDataPermissionType == -1) {
                            updataPrompt.setVisibility(View.VISIBLE);
                        } else {
                            updataPrompt.setVisibility(View.GONE);
                        }
                    } else {
                        updataPrompt.setVisibility(View.GONE);
                    }
                } else {
                    updataPrompt.setVisibility(View.GONE);
                }

                // Only all-mode loads set the total that pull-down compares against 2000.
                if (showType == 0) {
                    mAllUserTotal = result.total;
                }

                // The title shows result.total, using the spot wording whenever a spot filter is
                // set.
                if (spot == null) {
                    tvTitle.setText(getString(R.string.attendees_title_count, result.total + ""));
                } else {
                    tvTitle.setText(getString(R.string.attendees_spot_title_count, result.total + ""));
                }
            }


        }

    }


    /**
     * Stamps the refresh header with the current time; with more than 2000 attendees the reload
     * waits for confirmation, and cancelling only retracts the header.
     */
    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        final String label = DateUtils.formatDateTime(
                getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        if (mAllUserTotal > 2000) {
            LayoutInflater inflaterDl = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflaterDl.inflate(R.layout.apply_show_phone_dialog, null);
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
            dialog.setCancelable(true);
            dialog.show();
            dialog.getWindow().setContentView(layout);
            TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
            dialog_msg.setText(getString(R.string.list_ref));
            TextView dialog_ok = (TextView) layout.findViewById(R.id.dialog_ok);
            dialog_ok.setText(R.string.queren);
            dialog_ok.setTextColor(getResources().getColor(R.color.delete_color));
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    pullDownUserInfo(refreshView, label);
                }
            });
            TextView dialog_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
            dialog_cancel.setText(R.string.cancel);
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvUserAll.onRefreshComplete();
                    dialog.dismiss();
                }
            });
        } else {
            pullDownUserInfo(refreshView, label);
        }
    }

    /**
     * Restores BOTH so pull-up works again after the last page, then reloads page 1 after 100 ms
     * with refresh=true, an empty keyword and a cleared search box.
     */
    private void pullDownUserInfo(PullToRefreshBase refreshView, String label) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        lvUserAll.setMode(PullToRefreshListView.Mode.BOTH);
        page = 1;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                etSearchText.setText("");
                lvUserAll.onRefreshComplete();
                new ReadAllUserList(showType, true).execute(String.valueOf(mSignedType), "");
            }
        }, 100);
    }

    /**
     * Appends the next page; at the last page it limits the list to pull-down only and shows a
     * toast instead of loading.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        super.onPullUpToRefresh(refreshView);
        if (isLastData) {
            lvUserAll.setMode(PullToRefreshListView.Mode.PULL_FROM_START);
            lvUserAll.onRefreshComplete();
            Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
        } else {
            lvUserAll.setMode(PullToRefreshListView.Mode.BOTH);
            // Example: page 1 returned 30 rows, so this asks for page 2; if only 8 come back,
            // isLastData is set and the next pull-up shows the toast.
            page++;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    String searchWords = etSearchText.getText().toString().trim();
                    // Runs on the UI thread after 1000 ms, reading the local database with the
                    // app-level eventId and the trimmed search-box text as keyword.
                    UserListResult result = app.Api.db.SearchUserList(eventId, mSignedType,
                            searchWords, page, pageSize, spot, fieldName, false);
                    // As for page 1, a spot with a non-zero SpotType takes the sign state from the log.
                    if (spot != null && spot.SpotType != 0) {
                        result = app.Api.db.getEventUserSignStatusBySignLog(result);
                    }
                    lvUserAll.onRefreshComplete();
                    if (result.data.size() < pageSize) {
                        isLastData = true;
                    } else {
                        isLastData = false;
                    }
                    // Appended after the rows already loaded, unlike ReadAllUserList, which
                    // replaces them.
                    listAll.addAll(result.data);
                    allAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * Passes the user as Gson JSON under "userinfo"; the detail screen's result returns as request
     * 300 and is merged back into the list.
     */
    private void GotoUser(EventUser tempEventUser) {
        if (tempEventUser == null) return;

        String jsonUser = app.Api.gson.toJson(tempEventUser);
        Intent mUserInfo = new Intent(this, UserDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userinfo", jsonUser);
        mUserInfo.putExtras(bundle);
        startActivityForResult(mUserInfo, 300);
    }

    int index = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Remembers the tapped user so a request 300 result without a user can still update this
        // row.
        EventUser tempEventUser = (EventUser) parent.getItemAtPosition(position);
        GotoUser(tempEventUser);
        index = position;
        clickEventUser = tempEventUser;
    }
}

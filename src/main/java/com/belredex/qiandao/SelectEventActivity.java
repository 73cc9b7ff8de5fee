/*
 * Lists the user's events in a pull-to-refresh list with three tabs (all, ongoing, ended), keyword
 * search and paging, and leads on to event detail, event creation and settings. If the app
 * singleton already holds a current event id, onCreate skips the list and opens the spot-selection
 * screen; otherwise it starts GetEventTask for tab 1. GetEventTask loads the first page in the
 * background through wlanApi or Api and replaces eventList, while pull-up appends later pages read
 * from the local db after a one-second delay. The fields page, tabType, is_selet_db and isLastData
 * carry state between tab buttons, search, refresh and paging, so each full reload resets page to
 * 1 first. Tapping an event copies its details into the MyApp singleton before the detail screen
 * opens.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.adapter.EventListAdapter;
import com.belredex.entry.Event;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.UserPermission;
import com.belredex.utils.PublicMehod;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectEventActivity extends BaseActivity {

    /**
     * Pull-to-refresh wrapper; mListView is the ListView inside it that holds the adapter and item
     * clicks.
     */
    PullToRefreshListView listView;
    public ListView mListView;
    public EditText filter_edit;
    MyApp app;
    /**
     * Backing list handed to sEventListAdapter; it is only ever cleared or appended in place and
     * followed by notifyDataSetChanged, so the adapter keeps seeing the same list object.
     */
    List<Event> eventList;
    int mPage = 0;
    int page = 1;//页数
    int pageSize = 30;//每页条数
    private View tv_event_add;
    EventListAdapter sEventListAdapter = null;
    /**
     * Read from the launching intent; its negation is passed as the second argument of both
     * GetUserEventList calls.
     */
    boolean useLocalMode = false;
    private Button btnEventsAll;
    private Button btnEventsDoing;
    private Button btnEventsDone;
    View selectEventLabel;
    //是否到了最终页
    private boolean isLastData = false;
    /**
     * False on create, on a new intent and on pull-down; true after a tab button. While true,
     * GetEventTask shows no progress dialog, and the flag is passed on to GetUserEventList.
     */
    private boolean is_selet_db = false;
    /**
     * 1 = all, 2 = ongoing, 3 = ended, as set by the three tab buttons; used for loading, paging
     * queries, search and the "select_tab" extra.
     */
    private long tabType = 1;
    private View tvSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        setContentView(R.layout.check_meeting_layout);
        btnEventsAll = (Button) findViewById(R.id.btn_all_events);
        btnEventsDoing = (Button) findViewById(R.id.btn_doing_events);
        btnEventsDone = (Button) findViewById(R.id.btn_done_events);
        tvSetting = findViewById(R.id.tv_setting);
        tv_event_add = findViewById(R.id.event_add_layout);
        tv_event_add.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        btnEventsAll.setOnClickListener(this);
        btnEventsDone.setOnClickListener(this);
        btnEventsDoing.setOnClickListener(this);

        btnEventsAll.setSelected(true);
        eventList = new ArrayList<Event>();
        Intent intent = getIntent();
        if (intent != null) {
            useLocalMode = intent.getBooleanExtra("useLocalMode", false);
        }
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH enables pull-down (reload page 1) and pull-up (next page); pull-up is switched off
        // once the last page is reached.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        mListView = listView.getRefreshableView();
        // The adapter gets eventList itself, so changes to that list show after
        // notifyDataSetChanged.
        sEventListAdapter = new EventListAdapter(this, R.layout.check_meeting_list_item, eventList);

        mListView.setAdapter(sEventListAdapter);

        mListView.setOnItemClickListener(this);


        filter_edit = (EditText) findViewById(R.id.filter_edit);
        // The cursor is visible only while the search box has focus.
        filter_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    filter_edit.setCursorVisible(true);
                } else {
                    filter_edit.setCursorVisible(false);
                }
            }
        });
        //默认拿不到焦点
        filter_edit.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(filter_edit.getWindowToken(), 0);
        filter_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down runs search; returning false lets the EditText still handle
                // the key.
                if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
                    search();
                }
                return false;
            }
        });

        is_selet_db = false;
        btnEventsAll.setSelected(true);
        btnEventsDoing.setSelected(false);
        btnEventsDone.setSelected(false);
        tabType = 1;
        page = 1;
        //已有当前活动时直接进入场景选择
        if (MyApp.getInstance().CurrentEventId != 0) {
            Event event = MyApp.getInstance().Api.GetOneEvent(MyApp.getInstance().CurrentEventId, false);
            Intent intent1 = new Intent(this, SelectSpotActivity.class);
            intent1.putExtra("Event", event);
            intent1.putExtra("EventId", MyApp.getInstance().CurrentEventId);
            if (event != null) {
                MyApp.getInstance().fields = event.Fields;
            }
            startActivity(intent1);
            finish();
        } else {
            ExecutorService exec = Executors.newCachedThreadPool();
            // params[0] is the user id and params[1] the tab, here 1 for all events.
            new GetEventTask().executeOnExecutor(exec, app.UserId, 1L);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Event event = (Event) parent.getItemAtPosition(position);
        try {
            // The permission check only applies when the permission list is non-null and
            // non-empty; a null or empty list lets every user open events.
            if (app.UserPermissions != null && !app.UserPermissions.isEmpty() && !app.UserPermissions.contains(new UserPermission(EventAdminRole.EventList.name(), EventAdminRole.EventList.value()))) {
                PublicMehod.showPermissionDialog(this);
                return;
            }
            MobclickAgent.onEvent(this, "choose_event");
            //切换到其他活动时重置更新时间
            if (app.PreEventId != 0 && app.PreEventId != event.EventId) {
                app.userTime = 0;   //用户信息更新时间
                app.logTime = 0;    //签到、签退日志更新时间
            }
            Log.d("123", "--2222----->>>>PreEventId = " + MyApp.getInstance().PreEventId);
            Log.d("123", "---3333---->>>>CurrentEventId = " + MyApp.getInstance().CurrentEventId);
            app.CurrentEventId = event.EventId;
            app.CurrentEventTitle = event.Title;

            app.SignInDisplay = event.SignInDisplay;

            app.JoinCates = event.JoinCates;
            // When the event carries no JoinCates2 string, the JSON form of JoinCates is stored
            // instead, so app.JoinCates2 is always filled from one of the two.
            if (TextUtils.isEmpty(event.JoinCates2)) {
                app.JoinCates2 = new Gson().toJson(event.JoinCates);
            } else {
                app.JoinCates2 = event.JoinCates2;
            }

            app.Address = event.Address;
            app.JoinCount = event.JoinCount;
            app.DateFrom = event.DateFrom;
            app.Title = event.Title;
            app.Logo = event.Logo;

            Intent intent = new Intent(this, EventDetailManagerActivity.class);
            intent.putExtra("event_detail", event);
            // The current tab goes along as "select_tab", the same extra key onNewIntent reads to
            // restore the tab.
            intent.putExtra("select_tab", tabType);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure while copying or launching is only printed; the click then does nothing
            // further.
            e.printStackTrace();
        }
    }

    /**
     * Searches the local db synchronously for page 1 of the current tab and replaces the list. An
     * empty or blank keyword leaves the list untouched. With pageSize 30, 30 hits set isLastData
     * false so pull-up may load more, while 12 hits set it true.
     */
    private void search() {
        String keyword = filter_edit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            page = 1;
            List<Event> temp = app.Api.db.SearchEventListExpired(tabType, 1, pageSize, keyword);
            if (temp.size() < pageSize) {
                isLastData = true;
            } else {
                isLastData = false;
            }
            eventList.clear();
            eventList.addAll(temp);
            sEventListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each tab button marks itself selected, sets is_selet_db so no progress dialog
            // appears, resets page to 1 and reloads through checkMeeting with its tab number.
            case R.id.btn_all_events:
                MobclickAgent.onEvent(this, "event_all");
                is_selet_db = true;
                btnEventsAll.setSelected(true);
                btnEventsDoing.setSelected(false);
                btnEventsDone.setSelected(false);
                tabType = 1;
                page = 1;
                checkMeeting(v, 1);
                break;

            case R.id.btn_doing_events:
                MobclickAgent.onEvent(this, "event_underway");
                is_selet_db = true;
                btnEventsAll.setSelected(false);
                btnEventsDoing.setSelected(true);
                btnEventsDone.setSelected(false);
                tabType = 2;
                page = 1;
                checkMeeting(v, 2);
                break;

            case R.id.btn_done_events:
                MobclickAgent.onEvent(this, "event_overdue");
                is_selet_db = true;
                btnEventsAll.setSelected(false);
                btnEventsDoing.setSelected(false);
                btnEventsDone.setSelected(true);
                tabType = 3;
                page = 1;
                checkMeeting(v, 3);
                break;

            case R.id.event_add_layout:
                // Same rule as for opening an event: the EventAdd permission is enforced only when
                // a non-empty permission list exists.
                if (app.UserPermissions != null && !app.UserPermissions.isEmpty() && !app.UserPermissions.contains(new UserPermission(EventAdminRole.EventAdd.name(), EventAdminRole.EventAdd.value()))) {
                    PublicMehod.showPermissionDialog(this);
                    return;
                }
                Intent intent = new Intent(this, CreateOrEditorEventActivity.class);
                MobclickAgent.onEvent(this, "event_release");
                intent.putExtra("intent_type", 0);
                // Request code 300; onActivityResult reloads the current tab when this returns
                // with result 201.
                startActivityForResult(intent, 300);
                break;

            case R.id.tv_setting:
                MobclickAgent.onEvent(this, "setting");
                Intent intent1 = new Intent(this, SettingActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //初始化数据
        is_selet_db = false;
        // All is selected first, so a select_tab value outside 1 to 3 leaves the All tab shown.
        btnEventsAll.setSelected(true);
        btnEventsDoing.setSelected(false);
        btnEventsDone.setSelected(false);
        // A missing extra defaults to 2, so an intent without "is_editor" still reloads; any value
        // other than 1 or 2 only restores the tab selection.
        int is_editor = intent.getIntExtra("is_editor", 2);
        tabType = intent.getLongExtra("select_tab", 1);
        if (tabType == 1) {
            btnEventsAll.setSelected(true);
            btnEventsDoing.setSelected(false);
            btnEventsDone.setSelected(false);
        } else if (tabType == 2) {
            btnEventsAll.setSelected(false);
            btnEventsDoing.setSelected(true);
            btnEventsDone.setSelected(false);
        } else if (tabType == 3) {
            btnEventsAll.setSelected(false);
            btnEventsDoing.setSelected(false);
            btnEventsDone.setSelected(true);
        }
        if (is_editor == 1 || is_editor == 2) {
            page = 1;
            ExecutorService exec = Executors.newCachedThreadPool();
            new GetEventTask().executeOnExecutor(exec, app.UserId, tabType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared every time this screen returns to the foreground.
        app.lastSignUser = "";
    }

    /**
     * Starts GetEventTask for the given tab number with the current page, which callers have
     * already reset to 1.
     */
    private void checkMeeting(View v, long tab_type) {
        ExecutorService exec = Executors.newCachedThreadPool();
        new GetEventTask().executeOnExecutor(exec, app.UserId, tab_type);
    }

    /**
     * Loads one page of events in the background and, in WLAN mode with a current event, goes
     * straight on to spot selection. It also listens for cancellation of its progress dialog, so
     * dismissing the dialog cancels the task.
     */
    protected class GetEventTask extends AsyncTask<Long, Void, List<Event>> implements DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;
        /**
         * Set only in WLAN mode; when non-null after loading, onPostExecute opens spot selection
         * for it.
         */
        Event event = null;

        @Override
        protected void onPreExecute() {
            // The dialog appears only for loads not started by a tab button, and not while the
            // activity is finishing; the task itself is passed as cancel listener.
            if (!is_selet_db && (mProgressHUD == null || !mProgressHUD.isShowing()) && !SelectEventActivity.this.isFinishing())
                mProgressHUD = ProgressHUD.show(SelectEventActivity.this, getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) interrupts the background work, and a cancelled AsyncTask never reaches
            // onPostExecute, so the dialog is dismissed here.
            this.cancel(true);
            if (!is_selet_db && !SelectEventActivity.this.isFinishing() && mProgressHUD != null) mProgressHUD.dismiss();
        }

        @Override
        protected List<Event> doInBackground(Long... params) {
            // WLAN mode uses only the tab from params; the user id, page and pageSize go only to
            // the Api call below.
            if (app.isWlanMode) {
                event = app.wlanApi.getOneEvent();
                return app.wlanApi.GetUserEventList(!useLocalMode, is_selet_db, params[1]);
            }
            return app.Api.GetUserEventList(params[0], !useLocalMode, page, pageSize, is_selet_db, params[1]);
        }

        @Override
        protected void onPostExecute(List<Event> result) {
            // Dismisses under the same conditions the dialog was shown with.
            if (!is_selet_db && !SelectEventActivity.this.isFinishing() && mProgressHUD != null) mProgressHUD.dismiss();
            // A null result counts as a load failure: a toast is shown and the current list is
            // kept.
            if (result == null) {
                Toast.makeText(SelectEventActivity.this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT).show();
            } else {
                // Fewer rows than pageSize means no further page; e.g. 18 of 30 sets isLastData
                // and pull-up will stop.
                if (result.size() < pageSize) {
                    isLastData = true;
                } else {
                    isLastData = false;
                }
                // The list is replaced, not appended, so this task always shows a fresh first
                // page.
                eventList.clear();
                eventList.addAll(result);
                listView.onRefreshComplete();
                sEventListAdapter.notifyDataSetChanged();
                // The whole event is copied into the app singleton before spot selection opens;
                // this activity stays on the back stack.
                if (app.isWlanMode && event != null) {
                    Intent intent = new Intent(SelectEventActivity.this, SelectSpotActivity.class);
                    app.CurrentEventId = event.EventId;
                    app.CurrentEventTitle = event.Title;

                    app.SignInDisplay = event.SignInDisplay;

                    app.JoinCates = event.JoinCates;
                    app.JoinCates2 = new Gson().toJson(event.JoinCates);
                    app.Address = event.Address;
                    app.JoinCount = event.JoinCount;
                    app.DateFrom = event.DateFrom;
                    app.Title = event.Title;
                    app.Logo = event.Logo;
                    app.fields = event.Fields;
                    app.IsOpenFaceSign = event.IsOpenFaceSign;
                    // EnableModules is written to JSON and parsed back as List<String>, so
                    // EnableModules2 and EnableModules hold the same data as a string and as a
                    // list.
                    app.EnableModules2 = new Gson().toJson(event.EnableModules);
                    app.EnableModules = app.Api.gson.fromJson(app.EnableModules2, new TypeToken<List<String>>() {
                    }.getType());

                    intent.putExtra("Event", event);
                    intent.putExtra("EventId", event.EventId);
                    startActivity(intent);
                }


            }
        }

    }

    @Override
    public void onInventory(String rfidCode) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // Date and time, abbreviated, shown as the last-updated text under the pull-down header.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // 更新下拉时刷新的标签
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Restores pull-up in case reaching the last page had limited the list to pull-down only.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        page = 1;
        // After one second the search text is cleared, the pull spinner stopped and is_selet_db
        // reset to false, so the reload of the current tab from page 1 shows the progress dialog
        // instead.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                filter_edit.setText("");
                listView.onRefreshComplete();
                is_selet_db = false;
                ExecutorService exec = Executors.newCachedThreadPool();
                new GetEventTask().executeOnExecutor(exec, app.UserId, tabType);
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        super.onPullUpToRefresh(refreshView);
        if (isLastData) {
            // At the last page only pull-down stays enabled; pull-down later restores BOTH.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.onRefreshComplete();
            Toast.makeText(SelectEventActivity.this, R.string.last_page, Toast.LENGTH_SHORT).show();
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            // The page is advanced before the delayed load; after a first load of page 1, the
            // first pull-up asks for page 2.
            page += 1;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    List<Event> temp = null;
                    String keyword = filter_edit.getText().toString().trim();
                    // Paging always reads the local db on the main thread: without a keyword by
                    // tab, with a keyword through the same search query used by search().
                    if (TextUtils.isEmpty(keyword)) {
                        if (tabType == 1) {
                            temp = app.Api.db.QueryEventList(page, pageSize);
                        } else if (tabType == 2) {
                            temp = app.Api.db.QueryEventListUnExpired(page, pageSize);
                        } else if (tabType == 3) {
                            temp = app.Api.db.QueryEventListExpired(page, pageSize);
                        }
                    } else {
                        temp = app.Api.db.SearchEventListExpired(tabType, page, pageSize, keyword);
                    }
                    listView.onRefreshComplete();
                    if (temp.size() < pageSize) {
                        isLastData = true;
                    } else {
                        isLastData = false;
                    }
                    // Later pages are appended after the rows already shown.
                    eventList.addAll(temp);
                    sEventListAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from event creation (request 300) with result 201 reloads the current tab
        // from page 1.
        if (requestCode == 300 && resultCode == 201) {
            page = 1;
            ExecutorService exec = Executors.newCachedThreadPool();
            new GetEventTask().executeOnExecutor(exec, app.UserId, tabType);
        }
    }
}

/*
 * Shows an event's console operation logs, grouped by name, in an expandable list with a pinned
 * group header, and filters them by device, by spot and by a start/stop time range. ConsoleTask
 * fetches the logs with the current filters and hands groups and children to groupList and
 * childList, which MyexpandableListAdapter reads directly. A time range comes from two pickers
 * opened one after the other, with onClick and timeNumber tracking which one is open. The filter
 * menu first runs ConsoleIFTask to load the device and spot choices, then builds checkbox rows
 * whose ids go into selectEqmentList and selectSiginList. Applying a filter reloads with
 * EventDeviceId set to 0, and pull to refresh clears all filters and reloads.
 */
package com.belredex.qiandao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.Group;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.entry.SearchConsoleBean;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.qiandao.view.PinnedHeaderExpandableListView;
import com.belredex.qiandao.view.StickyLayout;
import com.belredex.utils.ConslveWheelMain;
import com.belredex.utils.JudgeDate;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.ScreenInfo;
import com.belredex.utils.TimesUtils;
import com.belredex.view.FlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own group-click, child-click, pinned-header and StickyLayout touch listener.
 * onClick overrides BaseActivity's handler and calls it first.
 */
public class ConsoleDetailAcitivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener, StickyLayout.OnGiveUpTouchEventListener {
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.statEventTitle)
    TextView statEventTitle;
    @Bind(R.id.menuBarTextView)
    ImageView menuBarTextView;
    @Bind(R.id.menuBarTextView_1)
    ImageView menuBarTextView1;
    @Bind(R.id.check_spot_top_layout)
    RelativeLayout checkSpotTopLayout;
    @Bind(R.id.listView)
    RecyclerView listView;
    @Bind(R.id.expandablelist)
    PinnedHeaderExpandableListView mExpandableListView;
    @Bind(R.id.swipe_refresh_widget)
    SwipeRefreshLayout mSwipeRefreshWidget;
    LinearLayoutManager mLayoutManager;
    /**
     * Device id read from the launching intent, or 0 when the intent has none. It is sent with
     * every log request and set to 0 once a time or popup filter is applied; refresh does not
     * restore it.
     */
    long EventDeviceId;
    /**
     * Parallel lists: childList.get(i) holds the log entries shown under groupList.get(i).
     * ConsoleTask replaces both together.
     */
    private ArrayList<Group> groupList;
    private ArrayList<List<HYSignInDeviceOperationLog>> childList;
    private MyexpandableListAdapter adapter;
    private FlowLayout searchEquipment;
    private FlowLayout searchSigin;
    private Dialog mDialog;
    private TextView mTxttime;
    private TextView mCancel;
    private TextView mWorkOk;
    private ConslveWheelMain mWheelMain;
    /**
     * Holds 1 while the start picker is open and 2 while the stop picker is open. onClick uses it
     * to decide what OK and Cancel do.
     */
    private int timeNumber;
    /**
     * Ids of the chosen devices and spots. They outlive each popup and are sent with every log
     * request; an empty list is shown as the All box being checked.
     */
    private List<String> selectEqmentList = new ArrayList<>();
    private List<String> selectSiginList = new ArrayList<>();
    /**
     * Boxes checked in the popup now open, kept so that ticking All can uncheck them. Both lists
     * are emptied whenever the popup is rebuilt.
     */
    private List<CheckBox> selectEqmentBoxList = new ArrayList<>();
    private List<CheckBox> selectSiginBoxList = new ArrayList<>();
    /**
     * Range bounds as returned by the wheel picker; both are empty while no range is chosen.
     */
    private String searchStartTime = "";
    private String searchEndTime = "";
    /**
     * Device and spot choices filled in by ConsoleIFTask; they stay null until that task first
     * parses a response.
     */
    List<SearchConsoleBean> shebeiList;
    List<SearchConsoleBean> spotlist;
    PopupWindow popupWindow;
    @Bind(R.id.root)
    LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.console_detail_layout);
        // Binding must follow setContentView so the ids can be found, and must come before any of
        // the bound fields is used below.
        ButterKnife.bind(this);
        EventDeviceId = getIntent().getLongExtra("EventDeviceId", 0);
        // The list and refresh listener are set up before the first load, because that load's
        // onPostExecute turns the refresh spinner off.
        initSwipRefresh();
        new ConsoleDetailAcitivity.ConsoleTask().execute();
        imgBack.setOnClickListener(this);
        menuBarTextView.setOnClickListener(this);
        menuBarTextView1.setOnClickListener(this);
    }


    /**
     * Opens the full-screen wheel picker. A number of 1 labels it as the start time and any other
     * number as the stop time. The wheel starts at the time parsed from
     * PublicMehod.NewApplyManagerTime(), and onClick reads the choice back from mWheelMain.
     */
    private void showTimeDialog(int number) {
        timeNumber = number;
        mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        timepickerview.findViewById(R.id.min).setVisibility(View.GONE);
        mTxttime = (TextView) timepickerview.findViewById(R.id.txt_time);
        String date;
        if (number == 1) {
            mTxttime.setText(getResources().getText(R.string.start_time));
        } else {
            mTxttime.setText(getResources().getText(R.string.stop_time));
        }
        date = PublicMehod.NewApplyManagerTime();
        mCancel = (TextView) timepickerview.findViewById(R.id.time_cancel);
        mCancel.setOnClickListener(this);
        mWorkOk = (TextView) timepickerview.findViewById(R.id.time_work_ok);
        mWorkOk.setOnClickListener(this);
        ScreenInfo screenInfo = new ScreenInfo(this);
        mWheelMain = new ConslveWheelMain(timepickerview);
        mWheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // If the string fails the format check or cannot be parsed, the calendar keeps the current
        // time.
        if (JudgeDate.isDate(date, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(dateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so a January date passes 0 to the wheel.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Only year, month, day and hour set the wheel's start position.
        mWheelMain.initDateTimePicker(year, month, day, hour);
        mDialog.setContentView(timepickerview);
        mDialog.show();
    }

    /**
     * Builds the filter popup from shebeiList and spotlist, which must be loaded first;
     * ConsoleIFTask calls this when it finishes. The popup fills the screen, takes focus and drops
     * down from the filter icon.
     */
    private void showPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.console_popu_layout_1, null);
        searchEquipment = (FlowLayout) v.findViewById(R.id.search_equipment);
        searchSigin = (FlowLayout) v.findViewById(R.id.search_sigin);
        TextView btn_ok = (TextView) v.findViewById(R.id.tv_ok);
        // Must run after both flow layouts are found, since initSearchUI fills them.
        initSearchUI();
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // OK does not copy anything: the box handlers have already updated the id lists, so OK
        // only closes the popup and reloads.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // A filtered load sends 0 instead of the device id from the intent.
                EventDeviceId = 0;
                new ConsoleDetailAcitivity.ConsoleTask().execute();
            }
        });
        popupWindow.showAsDropDown(menuBarTextView);
    }

    /**
     * Rebuilds both checkbox groups, devices first and then spots, each led by an All box. Each
     * group keeps these rules: All is checked exactly when its id list is empty; ticking an item
     * adds its id once and unchecks All; unticking the last item checks All again.
     */
    private void initSearchUI() {
        searchEquipment.removeAllViews();
        // Boxes from an earlier popup belong to views that are thrown away, so both box lists
        // start empty and are refilled below.
        selectEqmentBoxList.clear();
        selectSiginBoxList.clear();
        View allView = LayoutInflater.from(this).inflate(R.layout.consolve_flow_item, searchEquipment, false);
        final CheckBox allBox = (CheckBox) allView.findViewById(R.id.hot_box);
        allBox.setText(getString(R.string.all));
        if (selectEqmentList == null || selectEqmentList.size() == 0) {
            itemVisiblity(true, allBox);
        } else {
            itemVisiblity(false, allBox);
        }
        // Ticking All clears the chosen ids and unchecks the chosen boxes. Trying to untick All
        // while nothing is chosen re-checks it, so All can only be turned off by choosing an item.
        // For example, with ids [a, b] chosen, ticking All leaves [] and unchecks the boxes for a
        // and b.
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allBox.isChecked()) {
                    itemVisiblity(true, allBox);
                    selectEqmentList.clear();
                    Item(selectEqmentBoxList);
                } else {
                    if (selectEqmentList.size() == 0) {
                        itemVisiblity(true, allBox);
                    }
                }
            }
        });
        searchEquipment.addView(allView);
        if (shebeiList != null && shebeiList.size() > 0)

        {
            for (int i = 0; i < shebeiList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.consolve_flow_item, searchEquipment, false);
                final CheckBox itemBox = (CheckBox) view.findViewById(R.id.hot_box);
                String s = shebeiList.get(i).Name;
                final String id = shebeiList.get(i).Id;
                itemBox.setText(s);
                // Each handler captures its own id and box. The contains check keeps an id from
                // being added twice when its box is ticked again.
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemBox.isChecked()) {
                            if (!selectEqmentList.contains(id)) {
                                selectEqmentList.add(id);
                                selectEqmentBoxList.add(itemBox);
                            }
                            itemVisiblity(true, itemBox);
                            itemVisiblity(false, allBox);
                        } else {
                            if (selectEqmentList.contains(id)) {
                                selectEqmentList.remove(id);
                                selectEqmentBoxList.remove(itemBox);
                            }
                            // Dropping the last chosen id falls back to All.
                            if (selectEqmentList == null || selectEqmentList.size() == 0) {
                                itemVisiblity(true, allBox);
                            }
                            itemVisiblity(false, itemBox);
                        }
                    }
                });
                // Restores the earlier choice: a box whose id is still selected starts checked and
                // is recorded so that All can uncheck it later.
                if (selectEqmentList.contains(id)) {
                    itemVisiblity(true, itemBox);
                    selectEqmentBoxList.add(itemBox);
                }
                searchEquipment.addView(view);
            }
        }
        // The spot group mirrors the device group above, using selectSiginList and
        // selectSiginBoxList instead.
        searchSigin.removeAllViews();
        View allViewSigin = LayoutInflater.from(this).inflate(R.layout.consolve_flow_item, searchSigin, false);
        final CheckBox allBoxSigin = (CheckBox) allViewSigin.findViewById(R.id.hot_box);
        allBoxSigin.setText(getString(R.string.all));
        if (selectSiginList == null || selectSiginList.size() == 0) {
            itemVisiblity(true, allBoxSigin);
        } else {
            itemVisiblity(false, allBoxSigin);
        }
        // Same All rules as the device group, applied to spot ids.
        allBoxSigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allBoxSigin.isChecked()) {
                    itemVisiblity(true, allBoxSigin);
                    selectSiginList.clear();
                    Item(selectSiginBoxList);
                } else {
                    if (selectSiginList.size() == 0) {
                        itemVisiblity(true, allBoxSigin);
                    }
                }
            }
        });
        searchSigin.addView(allViewSigin);
        if (spotlist != null && spotlist.size() > 0)

        {
            for (int i = 0; i < spotlist.size(); i++) {
                final String s = spotlist.get(i).Name;
                final String id = spotlist.get(i).Id;
                View view = LayoutInflater.from(this).inflate(R.layout.consolve_flow_item, searchSigin, false);
                final CheckBox itemBox = (CheckBox) view.findViewById(R.id.hot_box);
                itemBox.setText(s);
                // Spot item handler; it keeps the same add-once and fall-back-to-All rules as the
                // device items.
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemBox.isChecked()) {
                            if (!selectSiginList.contains(id)) {
                                selectSiginList.add(id);
                                selectSiginBoxList.add(itemBox);
                            }
                            itemVisiblity(true, itemBox);
                            itemVisiblity(false, allBoxSigin);
                        } else {
                            if (selectSiginList.contains(id)) {
                                selectSiginBoxList.remove(itemBox);
                                selectSiginList.remove(id);
                            }
                            if (selectSiginList == null || selectSiginList.size() == 0) {
                                itemVisiblity(true, allBoxSigin);
                            }
                            itemVisiblity(false, itemBox);
                        }
                    }
                });
                if (selectSiginList.contains(id)) {
                    itemVisiblity(true, itemBox);
                    selectSiginBoxList.add(itemBox);
                }
                searchSigin.addView(view);
            }
        }
    }

    /**
     * Unchecks each box in the list. setChecked does not fire a view's OnClickListener, so the
     * item handlers, and the id lists they keep, are not touched.
     */
    private void Item(List<CheckBox> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(false);
        }
    }

    /**
     * Sets the box's checked state to b; nothing else about the box changes.
     */
    public void itemVisiblity(boolean b, CheckBox box) {
        if (b) {
            box.setChecked(true);

        } else {
            box.setChecked(false);

        }
    }

    @Override
    public void onInventory(String s) {

    }

    /**
     * Handles the back button, both menu icons and the time picker's OK and Cancel. Time selection
     * is a two-step chain: OK on the start picker stores the start time and opens the stop picker,
     * and OK on the stop picker validates the range and reloads.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCancel) {
            // Cancelling the stop picker drops the start time confirmed just before it.
            if (timeNumber != 1) {
                searchStartTime = "";
                searchEndTime = "";
            }
            mDialog.dismiss();
        } else if (v == mWorkOk) {
            // The start time is kept only once the stop time is confirmed; Cancel in the next step
            // discards it.
            if (timeNumber == 1) {
                searchStartTime = mWheelMain.getTime();
                mDialog.dismiss();
                showTimeDialog(2);
            } else {
                // Resets to 1 so the next picker chain begins with the start step.
                timeNumber = 1;
                searchEndTime = mWheelMain.getTime();
                mDialog.dismiss();
                long start = TimesUtils.formatTime2Millis(searchStartTime);
                long end = TimesUtils.formatTime2Millis(searchEndTime);
                // The end must be strictly later than the start: two picks that parse to the same
                // minute give end == start, and the range is rejected.
                if (end > start) {
                    EventDeviceId = 0;
                    new ConsoleDetailAcitivity.ConsoleTask().execute();
                } else {
                    searchStartTime = "";
                    searchEndTime = "";
                    Toast.makeText(this, R.string.event_release_tip_time_endToCurrent, Toast.LENGTH_SHORT).show();
                }

            }
        } else if (v == imgBack) {
            finish();
        } else if (v == menuBarTextView) {
            // The filter popup opens only after ConsoleIFTask has fetched the device and spot
            // lists.
            new ConsoleIFTask().execute();
        } else if (v == menuBarTextView1) {
            showTimeDialog(1);
        }
    }

    /**
     * Loads logs for the current filters and splits them into groups and children. The results
     * reach the UI through loadedGroups and loadedChildren rather than through the return value,
     * which is null on every path.
     */
    private class ConsoleTask extends AsyncTask<Void, Void, List<HYSignInDeviceOperationLog>> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        ArrayList<Group> loadedGroups;
        ArrayList<List<HYSignInDeviceOperationLog>> loadedChildren;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The task passes itself as the cancel listener, so cancelling the loading dialog only
            // dismisses it.
            mProgressHUD = ProgressHUD.show(ConsoleDetailAcitivity.this, ConsoleDetailAcitivity.this.getResources().getString(R.string.loading), true, true, this);
        }

        @Override
        protected List<HYSignInDeviceOperationLog> doInBackground(Void... params) {
            try {
                // Reads the activity's filter fields from the background thread, so a request
                // carries whatever values those fields hold at this moment.
                String response = MyApp.getInstance().Api.getConsoleLogData(EventDeviceId, MyApp.getInstance().CurrentEventId, selectSiginList, selectEqmentList, searchStartTime, searchEndTime);
                Log.v(BaseConfig.LogKey, "response：" + response);
                // An empty response leaves loadedGroups null, and onPostExecute then keeps the
                // data already shown.
                if (TextUtils.isEmpty(response))
                    return null;
                JSONArray array = new JSONArray(response);
                // Expects a JSON array of objects, each with a "Name" string and a "list" string
                // holding a JSON array of log entries.
                if (array != null && array.length() > 0) {
                    loadedGroups = new ArrayList<>();
                    loadedChildren = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        Group group = new Group();
                        group.setTitle(json.getString("Name"));

                        String listJson = json.getString("list");
                        List<HYSignInDeviceOperationLog> consoleBeans = new Gson().fromJson(listJson.toString(),
                                new TypeToken<List<HYSignInDeviceOperationLog>>() {
                                }.getType());
                        // Each group's list must have at least one entry, because its first entry
                        // supplies the device type and login name that pick the header icon.
                        group.setDeviceType(consoleBeans.get(0).DeviceType);
                        group.setLoginName(consoleBeans.get(0).LoginName);
                        loadedChildren.add(consoleBeans);//添加组子元素
                        loadedGroups.add(group);    //添加组元素
                    }
                } else {
                    // An empty array still creates empty lists, so the screen is cleared instead
                    // of keeping old groups.
                    loadedGroups = new ArrayList<>();
                    loadedChildren = new ArrayList<>();
                }
            } catch (Exception e) {
                // Any parse or network error lands here; whatever loadedGroups holds at that point
                // is what onPostExecute applies.
                Log.v(BaseConfig.LogKey, "ConsoleTas1k--->" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<HYSignInDeviceOperationLog> hyAllOperationLogs) {
            mProgressHUD.dismiss();
            // The displayed lists are replaced only when this run created new ones.
            if (loadedGroups != null) {
                groupList = loadedGroups;
                childList = loadedChildren;
            }
            // The adapter is created once and reads groupList and childList live, so later loads
            // only need notifyDataSetChanged.
            if (adapter == null) {
                adapter = new MyexpandableListAdapter(ConsoleDetailAcitivity.this);
                mExpandableListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (mExpandableListView.getCount() > 0)
                mExpandableListView.expandGroup(0);  //默认值展开第一个分组
            // The listeners are attached only after the adapter exists, so updatePinnedHeader can
            // rely on adapter being non-null.
            mExpandableListView.setOnHeaderUpdateListener(ConsoleDetailAcitivity.this);
            mExpandableListView.setOnChildClickListener(ConsoleDetailAcitivity.this);
            mExpandableListView.setOnGroupClickListener(ConsoleDetailAcitivity.this);
            // Stops the spinner started by a pull to refresh; this is harmless when no refresh was
            // running.
            mSwipeRefreshWidget.setRefreshing(false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Fetches the choices for the filter popup and stores them in shebeiList and spotlist, then
     * opens the popup.
     */
    private class ConsoleIFTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(ConsoleDetailAcitivity.this, ConsoleDetailAcitivity.this.getResources().getString(R.string.loading), true, true, this);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The response must be a JSON object with "devicelist" and "spotlist" fields, each
                // a string holding a JSON array that Gson parses into SearchConsoleBean lists.
                String response = MyApp.getInstance().Api.getConsoleIFData(MyApp.getInstance().CurrentEventId);
                JSONObject jsonObject = new JSONObject(response);
                String devicelist = jsonObject.getString("devicelist");
                shebeiList = new Gson().fromJson(devicelist.toString(),
                        new TypeToken<List<SearchConsoleBean>>() {
                        }.getType());
                String spotlists = jsonObject.getString("spotlist");
                spotlist = new Gson().fromJson(spotlists.toString(),
                        new TypeToken<List<SearchConsoleBean>>() {
                        }.getType());
                if (TextUtils.isEmpty(response))
                    return null;

            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "ConsoleTask--->" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressHUD.dismiss();
            // The popup opens even when the fetch failed; the groups then show the lists from an
            // earlier load, or only their All boxes.
            showPopupWindow();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }


    /**
     * Gives the RecyclerView a vertical layout manager and sets up pull to refresh. The logs
     * themselves are shown in the expandable list.
     */
    private void initSwipRefresh() {
        mLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mLayoutManager);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshWidget.setRefreshing(true);
                // The list is cleared and the adapter notified before reloading, so the old rows
                // disappear while the new request runs.
                if (groupList != null)
                    groupList.clear();
                if (childList != null)
                    childList.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // Refresh drops the time range and every device and spot choice. EventDeviceId
                // keeps its current value, which is 0 if a filter was applied earlier.
                searchEndTime = "";
                searchStartTime = "";
                selectEqmentList.clear();
                selectSiginList.clear();

                new ConsoleDetailAcitivity.ConsoleTask().execute();
            }
        });
    }

    /**
     * Adapter over the activity's groupList and childList, with group rows using the header layout
     * and child rows using the item layout. The pinned header is drawn with the same header layout
     * and icon rules.
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;   //布局装载器对象

        public MyexpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            // the list stays null until a load returns at least one group
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // A negative position returns null, and updatePinnedHeader checks for that null before
            // reading the group.
            if (groupPosition < 0) {
                return null;
            }
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {   //缓存对象不存在则新建
                holder = new GroupHolder();
                convertView = inflater
                        .inflate(R.layout.consolse_detail_header, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_name);    //显示分组名称
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_device_type);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();  //直接赋值
            }
            Group group = groupList.get(groupPosition);
            holder.textView.setText(group.getTitle());
            // The icon depends on the login name's pattern and the device type. For example,
            // "12-34" with type 1 shows icon_pc and with any other type icon_phone, while "1234"
            // or "a-1" fall back to the _p icons.
            if (Pattern.matches("^\\d+-\\d+$", group.getLoginName())) {
                holder.imageView.setImageResource(group.getDeviceType() == 1 ? R.drawable.icon_pc : R.drawable.icon_phone);
            } else {
                holder.imageView.setImageResource(group.getDeviceType() == 1 ? R.drawable.icon_pc_p : R.drawable.icon_phone_p);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater
                        .inflate(R.layout.console_detail_item, null);
                holder.tv_spotJoincount = (TextView) convertView.findViewById(R.id.tv_spot_joincount);
                holder.linearJoincount = (LinearLayout) convertView.findViewById(R.id.linear_joincount);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.liearSpot = (LinearLayout) convertView.findViewById(R.id.liear_spot);
                holder.tvSpotName = (TextView) convertView
                        .findViewById(R.id.tv_spot_name);
                holder.linearCount = (LinearLayout) convertView
                        .findViewById(R.id.linear_count);
                holder.tvSpotCount = (TextView) convertView
                        .findViewById(R.id.tv_spot_count);
                holder.tvlogin = (TextView) convertView.findViewById(R.id.tv_login_name);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_sgin_status);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // The first child in a group gets a different background from the children after it.
            if (childPosition != 0) {
                convertView.setBackgroundResource(R.drawable.console_item_bg_big1);
            } else {
                convertView.setBackgroundResource(R.drawable.console_item_bg_big);
            }
            String SpotName = ((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).SpotName;
            holder.tvSpotName.setText("");
            if (TextUtils.isEmpty(SpotName)) {
                holder.liearSpot.setVisibility(View.GONE);
            } else {
                holder.liearSpot.setVisibility(View.VISIBLE);
                holder.tvSpotName.setText(SpotName);
            }
            final long signInCount = ((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).SignInCount;
            final long joinCount = ((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).JoinCount;
            int tvStautsInt = ((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).Status;
            holder.tvSpotCount.setText("");
            holder.tv_spotJoincount.setText("");
            // Only statuses 8 and 3 show the count rows. For example, a SignInCount of 5 and a
            // JoinCount of 12 display as "5 次" and "12 人".
            if (tvStautsInt == 8 || tvStautsInt == 3) {
                holder.linearCount.setVisibility(View.VISIBLE);
                holder.linearJoincount.setVisibility(View.VISIBLE);
                holder.tvSpotCount.setText(signInCount + " 次");
                holder.tv_spotJoincount.setText(joinCount + " 人");
            } else {
                holder.linearCount.setVisibility(View.GONE);
                holder.linearJoincount.setVisibility(View.GONE);
            }
            // The log id is captured per row, so each count click opens the details for its own
            // entry.
            final long id = ((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).LogId;
            holder.linearCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each count opens its screen only after passing its own permission check;
                    // otherwise a permission dialog is shown.
                    if (!CheckPermissionUtils.checkPermission(UserPermissionEnum.SignInlog)) {
                        PublicMehod.showPermissionDialog(context);
                        return;
                    }
                    Intent intent = new Intent(context, SiginLogActivity.class);
                    intent.putExtra("logId", id);
                    context.startActivity(intent);
                }
            });
            holder.linearJoincount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {
                        PublicMehod.showPermissionDialog(context);
                        return;
                    }
                    Intent intent = new Intent(context, ConsoleEventUsersActivity.class);
                    intent.putExtra("logId", id);
                    context.startActivity(intent);
                }
            });
            holder.tvlogin.setText("");
            holder.tvTime.setText("");
            holder.tvStatus.setText("");
            holder.tvlogin.setText(((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).LoginName);
            // OperationStartTime goes through TimesUtils.formatNetDate2LocalDate before it is
            // displayed.
            holder.tvTime.setText(TimesUtils.formatNetDate2LocalDate(((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).OperationStartTime));
            int intStatus = ((HYSignInDeviceOperationLog) getChild(groupPosition, childPosition)).Status;
            String status = getStatus(intStatus);
            holder.tvStatus.setText(status);
            return convertView;
        }

        /**
         * Maps status codes 0 through 9 to their string resources. Any other code shows an empty
         * status.
         */
        private String getStatus(int intStatus) {
            if (intStatus == 0) {
                return getString(R.string.console_device_status_0);
            } else if (intStatus == 1) {
                return getString(R.string.console_device_status_1);
            } else if (intStatus == 2) {
                return getString(R.string.console_device_status_2);
            } else if (intStatus == 3) {
                return getString(R.string.console_device_status_3);
            } else if (intStatus == 4) {
                return getString(R.string.console_device_status_4);
            } else if (intStatus == 5) {
                return getString(R.string.console_device_status_5);
            } else if (intStatus == 6) {
                return getString(R.string.console_device_status_6);
            } else if (intStatus == 7) {
                return getString(R.string.console_device_status_7);
            } else if (intStatus == 8) {
                return getString(R.string.console_device_status_8);
            } else if (intStatus == 9) {
                return getString(R.string.console_device_status_9);
            }
            return "";
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches a group row's title and icon views, and is stored in the row's tag.
     */
    class GroupHolder {
        TextView textView;
        ImageView imageView;
    }

    /**
     * Caches a child row's views so that recycled rows skip the lookups.
     */
    class ChildHolder {
        TextView tvTime;
        LinearLayout liearSpot;
        TextView tvSpotName;
        TextView tvSpotCount;
        TextView tvlogin;
        TextView tvStatus;
        TextView tv_spotJoincount;
        LinearLayout linearCount, linearJoincount;
        ViewGroup item;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this, SingleConsoleDetailActivity.class);
        intent.putExtra("bean", childList.get(groupPosition).get(childPosition));
        startActivity(intent);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        if (mExpandableListView.getFirstVisiblePosition() == 0) {
            View view = mExpandableListView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getPinnedHeader() {
        View headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.consolse_detail_header, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        Group group = (Group) adapter.getGroup(firstVisibleGroupPos);
        if (group == null) return;
        TextView textView = (TextView) headerView.findViewById(R.id.tv_name);
        textView.setText(group.getTitle());
        ImageView imageView = (ImageView) headerView.findViewById(R.id.image_device_type);
        if (Pattern.matches("^\\d+-\\d+$", group.getLoginName())) {
            imageView.setImageResource(group.getDeviceType() == 1 ? R.drawable.icon_pc : R.drawable.icon_phone);
        } else {
            imageView.setImageResource(group.getDeviceType() == 1 ? R.drawable.icon_pc_p : R.drawable.icon_phone_p);
        }
    }
}

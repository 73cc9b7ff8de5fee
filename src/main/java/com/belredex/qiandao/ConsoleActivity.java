/*
 * Shows a paged list of devices for the current event and lets the user narrow it with filters
 * picked in a popup. On start, ConsoleTask fetches the first page and a ConsoleBean through the
 * API held by MyApp. A scroll listener fetches each next page when the last row is shown, through
 * ConsoleTask or SearchTask depending on isSearching. The menu button runs ConsoleIFTask to load
 * the device and spot choices, then builds a popup of check-box groups whose picked IDs go into
 * three selection lists, and its confirm button starts SearchTask from page 1 with those lists.
 * The fields page, total, isLoadingMore and the selection lists are shared by all three tasks and
 * the listeners, and pull-to-refresh resets them.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.adapter.ConsoleAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.ConsoleBean;
import com.belredex.entry.HYSignInEventDevice;
import com.belredex.entry.SearchConsoleBean;
import com.belredex.entry.SpotStatus;
import com.belredex.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsoleActivity extends BaseActivity {


    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null until that call.
     */
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.statEventTitle)
    TextView statEventTitle;
    @Bind(R.id.menuBarTextView)
    ImageView menuBarTextView;
    @Bind(R.id.check_spot_top_layout)
    RelativeLayout checkSpotTopLayout;


    @Bind(R.id.listView)
    RecyclerView listView;
    @Bind(R.id.swipe_refresh_widget)
    SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Supplies the API client and the current event ID used by every task.
     */
    private MyApp mApp;
    /**
     * Created by the first task to finish. Later results go to it through setData, and a refresh
     * clears its response list.
     */
    ConsoleAdapter consoleAdapter;

    /**
     * The three flow layouts of the filter popup. They are looked up again each time the popup is
     * built.
     */
    private FlowLayout searchEquipment, searchSigin, search_stauts;
    private List<String> selectEqmentList = new ArrayList<>();// 存入选中设备
    private List<String> selectSiginList = new ArrayList<>();// 存入选中签到点
    private List<String> selectStatusList = new ArrayList<>();// 存入选中状态
    /**
     * The checked CheckBox views of each group, kept so the group's "all" box can uncheck them.
     * They are rebuilt with the popup because each popup inflates new views.
     */
    private List<CheckBox> selectEqmentBoxList = new ArrayList<>();
    private List<CheckBox> selectSiginBoxList = new ArrayList<>();
    private List<CheckBox> selectStatusBoxList = new ArrayList<>();
    /**
     * Spot choices loaded by ConsoleIFTask and listed in the popup's second group.
     */
    List<SearchConsoleBean> spotlist;
    /**
     * page is one-based and is sent with pageSize to both list requests, so (page - 1) * pageSize
     * rows come before the current page.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * Gates loading the next page. It is cleared when a load starts or when the last page arrives,
     * and set again when a page leaves rows still to fetch.
     */
    private boolean isLoadingMore = true;
    /**
     * True after a filter search is applied, so later pages use the same filters. A refresh sets it
     * back to false.
     */
    private boolean isSearching = false;

    /**
     * Device choices loaded by ConsoleIFTask. Until that task assigns it, the popup's first group
     * holds only the "all" box.
     */
    List<SearchConsoleBean> shebeiList;
    /**
     * Fixed status choices, built once in getData.
     */
    private List<SearchConsoleBean> statusList;
    /**
     * Fetched again on each ConsoleTask run, but passed to the adapter only when the adapter is
     * first created.
     */
    ConsoleBean conBean = null;

    LinearLayoutManager mLayoutManager;
    /**
     * Read from the launch intent and handed to the adapter when the adapter is created.
     */
    public SpotStatus spotStatus;
    /**
     * Total row count reported by the latest list response, compared with the rows loaded so far
     * to end paging.
     */
    int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_mian);
        // Binding must come before initSwipRefresh, which uses listView and mSwipeRefreshWidget.
        ButterKnife.bind(this);
        spotStatus = (SpotStatus) getIntent().getSerializableExtra("SpotStatus");
        mApp = MyApp.getInstance();
        initSwipRefresh();
        // The first page loads unfiltered. statusList is built right after, before the popup can
        // open, because the popup waits for ConsoleIFTask to finish.
        new ConsoleTask().execute();
        getData();
        menuBarTextView.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.menuBarTextView:
                // The popup is shown only after the filter choices have loaded, in
                // ConsoleIFTask.onPostExecute.
                new ConsoleIFTask().execute();
                break;
        }

    }

    @Override
    public void onInventory(String epcString) {

    }


    /**
     * 上拉加载
     */
    int lastVisibleItem;

    /**
     * Sets up pull-to-refresh and scroll paging. The scroll listener reads consoleAdapter, which
     * exists only once a task has delivered its first result.
     */
    private void initSwipRefresh() {
        mLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mLayoutManager);

        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh drops every filter and reloads page 1 of the unfiltered list, so later
                // paging goes through ConsoleTask again.
                page = 1;
                selectEqmentList.clear();
                selectSiginList.clear();
                selectStatusList.clear();
                isSearching = false;
                mSwipeRefreshWidget.setRefreshing(true);
                // The adapter may not exist yet if no task has finished. Otherwise its current
                // rows are cleared before the new fetch starts.
                if (consoleAdapter != null && consoleAdapter.response != null) {
                    consoleAdapter.response.clear();
                }
                new ConsoleTask().execute();
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the last row visible. With 10 rows,
                // that means lastVisibleItem is 9, and 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == consoleAdapter.getItemCount()) {
                    // isLoadingMore is cleared before the task starts, so further idle events at
                    // the bottom start no second request until onPostExecute sets the flag again.
                    if (isLoadingMore) {
                        // 加载更多 ..
                        isLoadingMore = false;
                        page = page + 1;
                        // After a search has been applied, the next page keeps using that search's
                        // filters.
                        if (isSearching) {
                            new SearchTask().execute();
                        } else {
                            new ConsoleTask().execute();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the last visible position during scrolling, for the idle check above.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Builds the fixed status choices in display order 2, 3, 1, 0. Each Id is the value stored in
     * selectStatusList, and later sent to the search, when its box is picked.
     */
    private void getData() {

        statusList = new ArrayList<>();

        SearchConsoleBean searchConsoleBean1 = new SearchConsoleBean();
        searchConsoleBean1.Name = getString(R.string.console_status_id_2);
        searchConsoleBean1.Id = "2";
        statusList.add(searchConsoleBean1);


        SearchConsoleBean searchConsoleBean2 = new SearchConsoleBean();
        searchConsoleBean2.Name = getString(R.string.console_status_id_3);
        searchConsoleBean2.Id = "3";
        statusList.add(searchConsoleBean2);


        SearchConsoleBean searchConsoleBean3 = new SearchConsoleBean();
        searchConsoleBean3.Name = getString(R.string.console_status_id_1);
        searchConsoleBean3.Id = "1";
        statusList.add(searchConsoleBean3);


        SearchConsoleBean searchConsoleBean4 = new SearchConsoleBean();
        searchConsoleBean4.Name = getString(R.string.console_status_id_0);
        searchConsoleBean4.Id = "0";
        statusList.add(searchConsoleBean4);

    }


    PopupWindow popupWindow;

    /**
     * Inflates a new popup on every call, so the views and check boxes of any earlier popup are no
     * longer used.
     */
    private void showPopupWindow() {
        View view2 = LayoutInflater.from(ConsoleActivity.this).inflate(R.layout.console_popu_layout, null);
        searchEquipment = (FlowLayout) view2.findViewById(R.id.search_equipment);
        searchSigin = (FlowLayout) view2.findViewById(R.id.search_sigin);
        search_stauts = (FlowLayout) view2.findViewById(R.id.search_stauts);
        TextView tv_ok = (TextView) view2.findViewById(R.id.tv_ok);
        initSearchUI();
        // Width and height of -1 are MATCH_PARENT, so the popup fills the screen, and the last
        // argument makes it focusable.
        popupWindow = new PopupWindow(view2, -1, -1, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying the filters restarts at page 1 and switches later paging to SearchTask.
                page = 1;
                isSearching = true;
                new SearchTask().execute();
                popupWindow.dismiss();
            }
        });


        popupWindow.showAsDropDown(menuBarTextView);
    }


    /**
     * 初始化UI
     */
    private void initSearchUI() {
        // Each group gets an "all" box followed by one box per choice. A box starts checked when
        // its Id is already in the group's selection list, so picks survive closing and reopening
        // the popup.
        searchEquipment.removeAllViews();
        selectEqmentBoxList.clear();
        selectSiginBoxList.clear();
        selectStatusBoxList.clear();
        //设备名称
        View allView = LayoutInflater.from(ConsoleActivity.this).inflate(R.layout.consolve_flow_item, searchEquipment, false);
        final CheckBox allBox = (CheckBox) allView.findViewById(R.id.hot_box);
        allBox.setText(getString(R.string.all));
        // The "all" box starts checked only when nothing in the group is picked.
        if (selectEqmentList != null && selectEqmentList.size() != 0) {
            itemVisiblity(false, allBox);
        } else {
            itemVisiblity(true, allBox);
        }

        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking "all" drops the group's picks and unchecks each tracked box. Unchecking
                // it while nothing is picked checks it again, so "all" stays checked whenever the
                // group has no picks.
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
        if (shebeiList != null && shebeiList.size() > 0) {
            for (int i = 0; i < shebeiList.size(); i++) {
                View itemView = LayoutInflater.from(ConsoleActivity.this).inflate(R.layout.consolve_flow_item, searchEquipment, false);
                final CheckBox itemBox = (CheckBox) itemView.findViewById(R.id.hot_box);
                // Name is the label shown on the box, and Id is the value stored when the box is
                // picked.
                final String s = shebeiList.get(i).Name;
                final String id = shebeiList.get(i).Id;
                itemBox.setText(s);

                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemBox.isChecked()) {
                            // The contains check keeps an Id from being added twice.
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

                            // Removing the last pick checks "all" again.
                            if (selectEqmentList == null || selectEqmentList.size() == 0) {
                                itemVisiblity(true, allBox);
                            }
                            itemVisiblity(false, itemBox);
                        }
                    }
                });
                // A box restored as checked is also tracked, so a later click on "all" can uncheck
                // it.
                if (selectEqmentList.contains(id)) {
                    itemVisiblity(true, itemBox);
                    selectEqmentBoxList.add(itemBox);
                }
                searchEquipment.addView(itemView);
            }
        }

        //签到点

        searchSigin.removeAllViews();
        // The spot group follows the same rules as the device group, using spotlist and
        // selectSiginList.
        View allViewSigin = LayoutInflater.from(ConsoleActivity.this).inflate(R.layout.consolve_flow_item, searchSigin, false);
        final CheckBox allBoxSigin = (CheckBox) allViewSigin.findViewById(R.id.hot_box);
        allBoxSigin.setText(getString(R.string.all));
        if (selectSiginList != null && selectSiginList.size() != 0) {
            itemVisiblity(false, allBoxSigin);
        } else {
            itemVisiblity(true, allBoxSigin);
        }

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
        if (spotlist != null && spotlist.size() > 0) {
            for (int i = 0; i < spotlist.size(); i++) {
                final String s = spotlist.get(i).Name;
                final String id = spotlist.get(i).Id;
                View itemViewSigin = LayoutInflater.from(ConsoleActivity.this).inflate(R.layout.consolve_flow_item, searchSigin, false);
                final CheckBox itemBox = (CheckBox) itemViewSigin.findViewById(R.id.hot_box);
                itemBox.setText(s);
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
                searchSigin.addView(itemViewSigin);
            }
        }

        // The status group repeats the same pattern with statusList and selectStatusList.
        search_stauts.removeAllViews();
        View allViewshebei = LayoutInflater.from(ConsoleActivity.this).inflate(R.layout.consolve_flow_item, this.search_stauts, false);
        final CheckBox allBoxshebei = (CheckBox) allViewshebei.findViewById(R.id.hot_box);
        allBoxshebei.setText(getString(R.string.all));
        if (selectStatusList.size() == 0) {
            itemVisiblity(true, allBoxshebei);
        } else {
            itemVisiblity(false, allBoxshebei);
        }

        allBoxshebei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allBoxshebei.isChecked()) {
                    itemVisiblity(true, allBoxshebei);
                    selectStatusList.clear();
                    Item(selectStatusBoxList);
                } else {

                    if (selectStatusList.size() == 0) {
                        itemVisiblity(true, allBoxshebei);
                    }
                }
            }
        });
        this.search_stauts.addView(allViewshebei);
        if (statusList != null && statusList.size() > 0) {
            for (int i = 0; i < statusList.size(); i++) {
                final String s = statusList.get(i).Name;
                final String id = statusList.get(i).Id;
                View itemViewShebei = LayoutInflater.from(ConsoleActivity.this).inflate(R.layout.consolve_flow_item, searchSigin, false);
                final CheckBox itemBox = (CheckBox) itemViewShebei.findViewById(R.id.hot_box);
                itemBox.setText(s);
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemBox.isChecked()) {
                            if (!selectStatusList.contains(id)) {
                                selectStatusBoxList.add(itemBox);
                                selectStatusList.add(id);
                            }
                            itemVisiblity(true, itemBox);
                            itemVisiblity(false, allBoxshebei);
                        } else {
                            if (selectStatusList.contains(id)) {
                                selectStatusBoxList.remove(itemBox);
                                selectStatusList.remove(id);
                            }
                            if (selectStatusList == null || selectStatusList.size() == 0) {
                                itemVisiblity(true, allBoxshebei);
                            }
                            itemVisiblity(false, itemBox);
                        }
                    }
                });
                if (selectStatusList.contains(id)) {
                    itemVisiblity(true, itemBox);
                    selectStatusBoxList.add(itemBox);
                }
                search_stauts.addView(itemViewShebei);
            }
        }
    }

    /**
     * Unchecks every box in the list but leaves the boxes in it. The caller clears the matching Id
     * list itself.
     */
    private void Item(List<CheckBox> selectItemBoxList) {
        for (int i = 0; i < selectItemBoxList.size(); i++) {
            selectItemBoxList.get(i).setChecked(false);
        }
    }

    /**
     * setChecked changes only the box's state and does not run its click listener, so the
     * selection lists change only on user clicks.
     */
    public void itemVisiblity(boolean b, CheckBox box) {
        box.setChecked(b);
    }

    /**
     * Loads one page of the unfiltered list on a worker thread and hands it to the adapter on the
     * UI thread. It serves the first load, refresh and unfiltered paging.
     */
    private class ConsoleTask extends AsyncTask<Void, Void, List<HYSignInEventDevice>> implements DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is cancelable, and this task is its cancel listener, so
            // cancelling the dialog dismisses it.
            mProgressHUD = ProgressHUD.show(ConsoleActivity.this, getResources().getString(R.string.loading), true, true, this);
        }

        @Override
        protected List<HYSignInEventDevice> doInBackground(Void... voids) {
            try {
                // The ConsoleBean is fetched on every run, before the page itself.
                conBean = mApp.Api.getConsoleSiginData(mApp.CurrentEventId);

                String json1 = mApp.Api.getConsoleSheBeiData(mApp.CurrentEventId, page, pageSize);

                // An empty response, or any exception while fetching or parsing, yields null.
                if (!TextUtils.isEmpty(json1)) {
                    JSONObject json = new JSONObject(json1);
                    // Total is the row count across all pages. List holds this page's rows, which
                    // Gson converts into HYSignInEventDevice objects.
                    total = json.getInt("Total");

                    JSONArray res = json.getJSONArray("List");

                    List<HYSignInEventDevice> root = new Gson().fromJson(res.toString(), new TypeToken<List<HYSignInEventDevice>>() {
                    }.getType());
                    return root;
                }
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "ConsoleTask--->" + e.toString());
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<HYSignInEventDevice> root) {
            mProgressHUD.dismiss();
            // Paging stops on an empty page or when the rows so far reach Total. On page 3 with
            // pageSize 10, 4 rows and a Total of 24 give 20 + 4 = 24, so it stops; with a Total of
            // 30 it goes on.
            if (root == null || root.size() == 0) {
                isLoadingMore = false;
            } else {
                if (((page - 1) * pageSize) + root.size() == total) {
                    isLoadingMore = false;
                } else {
                    isLoadingMore = true;
                }
            }
            // The first result creates the adapter with conBean and attaches spotStatus. Later
            // results go through setData.
            if (consoleAdapter == null) {
                consoleAdapter = new ConsoleAdapter(ConsoleActivity.this, conBean, root);
                listView.setAdapter(consoleAdapter);
                consoleAdapter.setSpot(spotStatus);
            } else {
                consoleAdapter.setData(root);
                consoleAdapter.notifyDataSetChanged();
            }
            // Ends the refresh spinner whether or not the fetch succeeded.
            mSwipeRefreshWidget.setRefreshing(false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Loads the device and spot choices for the filter popup, then opens the popup.
     */
    private class ConsoleIFTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(ConsoleActivity.this, getResources().getString(R.string.loading), true, true, this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {


                String json1 = mApp.Api.getConsoleIFData(mApp.CurrentEventId);

                JSONObject json = new JSONObject(json1);

                // devicelist and spotlist are JSON arrays read as strings, which Gson converts
                // into shebeiList and spotlist.
                String shebeiStr = json.getString("devicelist");

                // These fields are set here on the worker thread and read on the UI thread when
                // onPostExecute builds the popup.
                shebeiList = new Gson().fromJson(shebeiStr.toString(), new TypeToken<List<SearchConsoleBean>>() {
                }.getType());

                String spotStr = json.getString("spotlist");

                spotlist = new Gson().fromJson(spotStr.toString(), new TypeToken<List<SearchConsoleBean>>() {
                }.getType());

                if (TextUtils.isEmpty(json1)) {


                    return null;
                }
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "ConsoleTask--->" + e.toString());
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String root) {
            mProgressHUD.dismiss();
            // The popup opens whatever happened in doInBackground. A choice list whose assignment
            // did not run keeps its earlier value.
            showPopupWindow();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Loads one page filtered by the three selection lists. The popup's confirm button starts it
     * at page 1, and the scroll listener starts it for later pages.
     */
    private class SearchTask extends AsyncTask<Void, Void, List<HYSignInEventDevice>> implements DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(ConsoleActivity.this, getResources().getString(R.string.loading), true, true, this);
        }

        @Override
        protected List<HYSignInEventDevice> doInBackground(Void... voids) {
            try {

                // The selection lists go to the API as they are, so an empty list stands for "all"
                // in its group. They and page are read here on the worker thread.
                String json1 = mApp.Api.getSearchConsoleData(selectEqmentList, selectSiginList, selectStatusList, page, pageSize);

                if (!TextUtils.isEmpty(json1)) {
                    JSONObject json = new JSONObject(json1);
                    total = json.getInt("Total");
                    JSONArray res = json.getJSONArray("List");

                    List<HYSignInEventDevice> root = new Gson().fromJson(res.toString(), new TypeToken<List<HYSignInEventDevice>>() {
                    }.getType());
                    return root;
                }
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "ConsoleTask--->" + e.toString());
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<HYSignInEventDevice> root) {
            mProgressHUD.dismiss();
            // Same end-of-paging check as in ConsoleTask, measured against the Total of the
            // filtered result.
            if (root == null || root.size() == 0) {
                isLoadingMore = false;
            } else {
                if (((page - 1) * pageSize) + root.size() == total) {
                    isLoadingMore = false;
                } else {
                    isLoadingMore = true;
                }
            }
            // If no page has loaded before this, the adapter is created here with the conBean left
            // by the last ConsoleTask run.
            if (consoleAdapter == null) {
                consoleAdapter = new ConsoleAdapter(ConsoleActivity.this, conBean, root);
                listView.setAdapter(consoleAdapter);
                consoleAdapter.setSpot(spotStatus);
            } else {
                // The first page of a search replaces the listed rows; later pages are added to them.
                if (page == 1) {
                    consoleAdapter.response.clear();
                }
                consoleAdapter.setData(root);
                consoleAdapter.notifyDataSetChanged();
            }
            mSwipeRefreshWidget.setRefreshing(false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }
}

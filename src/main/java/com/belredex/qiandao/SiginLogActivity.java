/*
 * Shows the check-in records for one log (the logId intent extra) in a pull-to-refresh list and
 * lets the user filter them by typed or scanned text. GetScanListBySpotId does every load: it
 * reads the search box, fetches a UserListResult through app.Api, replaces listCheckins and
 * updates the count. The last loaded result is kept in a field and checked later by
 * pull-to-refresh. In spot mode, tapping a row fetches that user's details and opens
 * UserDetailActivity with them serialized to JSON.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.belredex.adapter.EventUsersAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventUser;
import com.belredex.entry.UserListResult;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SiginLogActivity extends BaseActivity {

    /**
     * Request code for the scanner activity; onActivityResult only handles results that carry this
     * code.
     */
    private static final int REQUEST_SPOT_LOGIN_CODE = 3;
    private MyApp app;
    private long eventId;
    private boolean isSpot;
    private long logId;

    private TextView tvBack;

    private ImageView mScanImage; // 扫描按钮

    private long LastLogId = 0;

    public static boolean isRunCheck; // 盘点中

    private EditText etSearchText;

    private TextView tvCount; // 信息总数


    private List<EventUser> listCheckins = new ArrayList<>(); // 当前页列表
    private PullToRefreshListView lvcheckins;
    private ListView mListView;
    private EventUsersAdapter checkinsAdapter; // 签到列表适配器

    List<String> searchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_layout);
        app = (MyApp) getApplication();
        eventId = app.CurrentEventId;
        isSpot = app.isSpot;

        // A missing extra gives 0, which is passed unchanged as the log id to every list query.
        logId = getIntent().getLongExtra("logId",0);
        initView();
    }

    private void initView(){

        mScanImage = (ImageView) this.findViewById(R.id.scan_image);
        // The activity is the click, item-click and refresh listener, so these events reach the
        // overridden methods below.
        mScanImage.setOnClickListener(this);
        tvBack = (TextView) this.findViewById(R.id.img_back);
        tvBack.setOnClickListener(this);
        lvcheckins = (PullToRefreshListView) this.findViewById(R.id.lv_user_all);
        mListView = lvcheckins.getRefreshableView();
        lvcheckins.setOnItemClickListener(this);
        lvcheckins.setOnRefreshListener(this);
        // Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
        lvcheckins.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        tvCount = (TextView) this.findViewById(R.id.tv_spot_people_count);

        etSearchText = (EditText) this.findViewById(R.id.et_search_user);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);
        imm.showSoftInput(etSearchText, 0);
        etSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends both a down and an up event, so checking ACTION_DOWN runs the search
                // once per press; returning false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    new GetScanListBySpotId().execute(false);
                }
                return false;
            }
        });

        // The adapter is built on the same listCheckins instance, so the load task can clear and
        // refill that list and then call notifyDataSetChanged to refresh the rows.
        checkinsAdapter = new EventUsersAdapter(this, listCheckins, null, null);
        checkinsAdapter.setSigninList(true);
        mListView.setAdapter(checkinsAdapter);

        // The first load passes true, as pull-to-refresh does; searches from the Enter key and
        // from the scanner pass false.
        new GetScanListBySpotId().execute(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.scan_image:
                Intent intent = new Intent(SiginLogActivity.this, CaptureActivity.class);
                intent.putExtra("scanType", 2); // 扫一扫常驻地接只为搜索不做签到处理
                startActivityForResult(intent, REQUEST_SPOT_LOGIN_CODE);
                break;
        }
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {}

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // The current date and time, abbreviated, used as the "last updated" label once the
        // refresh goes ahead.
        final String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // result is the last successful load and stays null until one arrives, so the first pull
        // never asks. With 1001 rows the confirmation dialog appears; with 1000 or fewer the
        // reload starts at once.
        if (result != null && result.data.size() > 1000) {
            LinearLayout dialog_layout = (LinearLayout) LayoutInflater.from(
                    this).inflate(R.layout.apply_show_phone_dialog, null);
            final Dialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(true);
            dialog.show();
            dialog.getWindow().setContentView(dialog_layout);
            TextView tv = (TextView) dialog_layout.findViewById(R.id.dialog_msg);
            tv.setText("签到记录过多,等待时候过长,是否继续刷新!");
            TextView tv1 = (TextView) dialog_layout
                    .findViewById(R.id.dialog_ok);
            tv1.setText(R.string.queren);
            tv1.setTextColor(getResources().getColor(R.color.delete_color));
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    pullDownUserInfo(refreshView, label);
                }
            });
            TextView tv2 = (TextView) dialog_layout.findViewById(R.id.dialog_cancel);
            tv2.setText(R.string.cancel);
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling has to end the refresh itself, or the list header keeps showing
                    // the refreshing state.
                    lvcheckins.onRefreshComplete();
                    dialog.dismiss();
                }
            });
        } else {
            pullDownUserInfo(refreshView, label);
        }
    }

    /**
     * Waits one second on the main thread, then clears the search box, ends the refresh animation
     * and reloads the full list.
     */
    private void pullDownUserInfo(final PullToRefreshBase refreshView,
                                  final String label) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        lvcheckins.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This must come before execute, because the load task reads the search box when
                // it runs and would otherwise apply the old filter.
                etSearchText.setText(""); // 清空查询值
                lvcheckins.onRefreshComplete();
                new GetScanListBySpotId().execute(true);
            }
        }, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        super.onItemClick(adapterView, view, position, l);
        EventUser user = (EventUser) adapterView.getItemAtPosition(position);
        // Outside spot mode a tap does nothing beyond the base class handling.
        if (isSpot) {
            new GetEventUserInfo(user).execute();
        }
    }
    @Override
    public void onInventory(String scancode) {}

    /**
     * Fetches the tapped user's latest details by JoinId; if the call returns null, the row's own
     * data is shown instead.
     */
    public class GetEventUserInfo extends AsyncTask<Void, Void, EventUser> {

        EventUser user = null;

        public GetEventUserInfo(EventUser user) {
            super();
            this.user = user;
        }

        @Override
        protected EventUser doInBackground(Void... params) {
            return app.Api.getOneUserInfo(eventId, user.JoinId);
        }

        @Override
        protected void onPostExecute(EventUser result) {
            super.onPostExecute(result);
            if (result == null) {
                result = user;
            }
            GotoUser(result);
        }
    }
    /**
     * 打开用户详情界面
     *
     * @param user
     */
    private void GotoUser(EventUser user) {
        // A null user opens no screen.
        if (user == null) {
            return;
        }
        // The user is passed as a JSON string under "userinfo" in the intent extras, rather than
        // as an object.
        String jsonString = app.Api.gson.toJson(user);
        Intent intent = new Intent(this, UserDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("userinfo", jsonString);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner returns its text in the "data" extra; a cancelled scan or empty text leaves
        // the search box and the list unchanged.
        if(resultCode == RESULT_OK && requestCode == REQUEST_SPOT_LOGIN_CODE){
            String errorString = data.getStringExtra("data");
            if (!TextUtils.isEmpty(errorString)) {
                // Scanned text is trimmed, so "  ABC123 " searches for "ABC123".
                etSearchText.setText(errorString.trim());
                new GetScanListBySpotId().execute(false);
            }

        }
    }

    /**
     * Written only by a successful load and read by onPullDownToRefresh for the size check.
     */
    UserListResult result ;
    /**
     * Loads the records for eventId and logId, filtered by the search box text. The Boolean
     * argument is passed through unchanged as the last parameter of getUserListByLogId. A progress
     * HUD blocks the screen while the load runs.
     */
    protected class GetScanListBySpotId extends
            AsyncTask<Boolean, Void, UserListResult> implements
            DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            // No HUD is shown once the activity is finishing. The task registers itself as the
            // HUD's cancel listener, so cancelling the HUD cancels the task.
            if (!SiginLogActivity.this.isFinishing()) {
                if (mProgressHUD == null) {
                    mProgressHUD = ProgressHUD.show(SiginLogActivity.this,
                            getResources().getString(R.string.loading), true, false,
                            this);
                }
            }
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            // Passing true lets a request that is still running be interrupted.
            cancel(true);
            if (!SiginLogActivity.this.isFinishing()) {
                if (mProgressHUD == null || (!mProgressHUD.isShowing())) {
                    mProgressHUD.dismiss();
                }
            }
        }

        @Override
        protected UserListResult doInBackground(Boolean... params){
            try {
                // The filter is read when the task runs, not when it was started; an empty box
                // means no filter.
                String searchText = etSearchText.getText().toString();
                return app.Api.getUserListByLogId(eventId,logId,searchText,params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(BaseConfig.LogKey, "读取扫描列表失败：" + e.toString());
                // On any exception the task returns null, and onPostExecute then keeps the rows
                // already shown.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final UserListResult userlist) {
            if (!SiginLogActivity.this.isFinishing()) {
                if (mProgressHUD != null)
                    mProgressHUD.dismiss();
            }
            // 读取失败时保留当前列表
            if (userlist == null) {
                return;
            }
            result = userlist;
            // The whole list is replaced by the new page rather than added to; inserting at index
            // 0 into the cleared list gives the same order as the server data.
            listCheckins.clear();
            listCheckins.addAll(0, userlist.data);

            checkinsAdapter.notifyDataSetChanged();
            tvCount.setVisibility(View.VISIBLE);
            // The count is the number of rows returned by this load, so after a filtered search it
            // counts only the matches.
            tvCount.setText(String.format(getString(R.string.checkins_count_text), userlist.data.size()));
        }
    }
}

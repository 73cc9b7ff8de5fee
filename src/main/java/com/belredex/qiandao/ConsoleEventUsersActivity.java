/*
 * Lists the current event's attendees in a pull-to-refresh list and lets the user filter by typed
 * or scanned text, choose a query field combination and open a user's detail page. The first page
 * is loaded by the ReadAllUserList task through app.Api, which replaces the list contents. Pulling
 * up appends further pages from app.Api.db on the main thread after a one-second delay. The shared
 * fields page, pageSize, isLastData and fieldName tie these paths together: every full load resets
 * page to 1 before the task runs, and isLastData decides whether pull-up fetches more. Returning
 * from a detail page or pulling down clears the search and reloads with refresh set.
 */
package com.belredex.qiandao;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.belredex.adapter.EventUsersAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventUser;
import com.belredex.entry.UserListResult;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsoleEventUsersActivity extends BaseActivity {

    private static final int REQUEST_SPOT_LOGIN_CODE = 2;
    private PullToRefreshListView lvUserAll;
    private ListView mListView;
    /**
     * Current page number, starting at 1; every full load resets it to 1 and only pull-up
     * increments it.
     */
    int page = 1;
    int pageSize = 30;
    /**
     * Set when the last fetched page held fewer than pageSize rows; for example 12 rows against 30
     * ends paging, while exactly 30 leaves it false and allows another pull-up.
     */
    private boolean isLastData = false;
    private MyApp app;
    private EditText etSearchText;
    private EventUsersAdapter allAdapter;
    private List<EventUser> listAll;
    private TextView tvBack;
    private TextView tvTitle;
    private ImageView maxChoose;
    private long eventId, logId;
    private RelativeLayout searchLayout;
    /**
     * Attendee total, recorded only by refresh loads; above 2000 a pull-down asks for confirmation
     * first.
     */
    private int mAllUserTotal = 0;
    private ImageView mScanImage;//二维码扫描

    /**
     * 全选状态下,查询组合类型
     */
    private String selectFieldName = "";
    /**
     * Field name returned from MaxChooseUserActivity and passed to both the task's search and the
     * pull-up page query.
     */
    private String fieldName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consolve_event_users_layout);
        app = (MyApp) getApplication();
        eventId = app.CurrentEventId;
        logId = getIntent().getLongExtra("logId",0);
        listAll = new ArrayList<EventUser>();
        initView();
    }

    private void initView() {
        maxChoose = (ImageView) findViewById(R.id.maxChoose);
        maxChoose.setOnClickListener(this);
        mScanImage = (ImageView) findViewById(R.id.scan_image);
        mScanImage.setOnClickListener(this);
        tvBack = (TextView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        tvBack.setOnClickListener(this);
        lvUserAll = (PullToRefreshListView) findViewById(R.id.lv_user_all);

        lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = lvUserAll.getRefreshableView();
        lvUserAll.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        TextView tvEmpty = new TextView(this);
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText(getString(R.string.not_see_msg));
        // The message is added as a footer, so it sits under the last row; clicking it yields a
        // null item, which GotoUser ignores.
        mListView.addFooterView(tvEmpty);
        mListView.setFooterDividersEnabled(false);

        etSearchText = (EditText) findViewById(R.id.et_search_user);
        etSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, so one press does not run it twice;
                // returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    LoadAllEventUser(etSearchText.getText().toString());
                }
                return false;
            }
        });

        allAdapter = new EventUsersAdapter(this, listAll, null, null);
        mListView.setAdapter(allAdapter);
        page = 1;
        // The initial load runs with refresh true, so an empty result hides the list and the total
        // is stored.
        new ReadAllUserList(true).execute("");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.scan_image://二维码设置
                Intent intentSearch = new Intent(this, CaptureActivity.class);
                intentSearch.putExtra("scanType", 2);
                startActivityForResult(intentSearch, REQUEST_SPOT_LOGIN_CODE);
                break;
            case R.id.maxChoose://自定义设置
                Intent intent = new Intent(this, MaxChooseUserActivity.class);
                intent.putExtra("search_field", selectFieldName);
                // Request 1100 returns the chosen search_field and fieldName, handled in
                // onActivityResult.
                startActivityForResult(intent, 1100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: request 2 carries scanned text under data, 300 is the return
        // from a user's detail page, and 1100 is the field choice.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SPOT_LOGIN_CODE) {
                String text = data.getStringExtra("data");
                if (!TextUtils.isEmpty(text)) {
                    etSearchText.setText(text.trim());
                    LoadAllEventUser(text.trim());
                }
            } else if (requestCode == 300) {
                page = 1;
                //加载完之后设置两个按钮,返回刷新用
                lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
                // The reload waits one second on the main thread, then clears the search box, ends
                // any refresh indicator and reruns the full list with refresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearchText.setText("");
                        lvUserAll.onRefreshComplete();
                        new ReadAllUserList(true).execute("");
                    }
                }, 1000);
            }else if(requestCode == 1100){
                // Both values are replaced here, but no reload is started, so the new fieldName
                // applies from the next search or pull-up.
                selectFieldName = data.getStringExtra("search_field");
                fieldName = data.getStringExtra("fieldName");
            }
        }
    }

    private void LoadAllEventUser(String Key) {
        // A search always restarts at page 1 and runs without refresh, so an empty result keeps
        // the views visible and leaves mAllUserTotal unchanged.
        page = 1;
        new ReadAllUserList(false).execute(Key);
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // The current date and time become the list's last-updated label.
        final String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // With 2500 attendees, for example, the dialog appears; confirming continues with
        // pullDownUserInfo, while cancelling only ends the refresh indicator.
        if (mAllUserTotal > 2000) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.apply_show_phone_dialog, null);
            final Dialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(true);
            alertDialog.show();
            alertDialog.getWindow().setContentView(layout);

            TextView textView = (TextView) layout.findViewById(R.id.dialog_msg);
            textView.setText("参会人过多,等待时候过长,是否继续刷新!");
            TextView okView = (TextView) layout.findViewById(R.id.dialog_ok);
            okView.setText(R.string.queren);
            okView.setTextColor(getResources().getColor(R.color.delete_color));
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    pullDownUserInfo(refreshView, label);
                }
            });
            TextView cancelView = (TextView) layout.findViewById(R.id.dialog_cancel);
            cancelView.setText(R.string.cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvUserAll.onRefreshComplete();
                    alertDialog.dismiss();
                }
            });

        } else {
            pullDownUserInfo(refreshView, label);
        }

    }

    private void pullDownUserInfo(PullToRefreshBase refreshView, final String label) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Mode is reset to BOTH because pull-up may have switched it to PULL_FROM_START after
        // reaching the last page.
        lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
        page = 1;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                etSearchText.setText("");
                lvUserAll.onRefreshComplete();
                new ReadAllUserList(true).execute("");
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        super.onPullUpToRefresh(refreshView);
        // Once the last page is loaded, pull-up is turned off by dropping to PULL_FROM_START until
        // a full reload restores BOTH.
        if (isLastData) {
            lvUserAll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            lvUserAll.onRefreshComplete();
            Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
        } else {
            lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
            // page is advanced before the delayed query reads it, so the next page follows those
            // already shown.
            page++;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    String strKey = etSearchText.getText().toString().trim();
                    // This page is read from app.Api.db directly on the main thread, using the
                    // trimmed box text and fieldName, and is appended rather than replacing the
                    // rows.
                    UserListResult result = app.Api.db.getConsolveUserList(eventId, strKey, page, pageSize, fieldName);
                    lvUserAll.onRefreshComplete();
                    if (result.data.size() < pageSize) {
                        isLastData = true;
                    } else {
                        isLastData = false;
                    }
                    listAll.addAll(result.data);
                    allAdapter.notifyDataSetChanged();
                }
            }, 1000);

        }
    }

    private void GotoUser(EventUser eUser) {
        if (eUser == null) {
            return;
        }
        // The user is serialised to JSON with app.Api.gson and sent as userinfo with look set to
        // true; request code 300 makes the list reload when the detail page returns OK.
        String strUser = app.Api.gson.toJson(eUser);
        Intent intent = new Intent(this, UserDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("userinfo", strUser);
        intent.putExtra("look", true);
        intent.putExtras(extras);
        startActivityForResult(intent, 300);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        EventUser user = (EventUser) parent.getItemAtPosition(position);
        GotoUser(user);
    }

    /**
     * Loads page 1 off the main thread while a cancellable progress dialog is shown; refresh is
     * passed to the API and also decides whether an empty result hides the list and whether the
     * total is stored.
     */
    protected class ReadAllUserList extends AsyncTask<String, Void, UserListResult> implements
            DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        List<JSONObject> userList;
        boolean refresh;

        public ReadAllUserList(boolean brefresh) {
            refresh = brefresh;
        }

        protected void onPreExecute() {
            // A dialog is shown only while the activity is alive and no dialog from this task is
            // already visible.
            if (!isFinishing() && (mProgressHUD == null || !mProgressHUD.isShowing())) {
                mProgressHUD = ProgressHUD.show(ConsoleEventUsersActivity.this,
                        getResources().getString(R.string.loading), true, false, this);
            }
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            // Cancelling the dialog cancels the task, so AsyncTask skips onPostExecute for it.
            this.cancel(true);
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }

        @Override
        protected UserListResult doInBackground(String... param) {
            UserListResult result = null;
            // Any exception is logged and yields null, which onPostExecute treats as nothing to
            // show.
            try {
                String strKey = param[0];
                result = app.Api.SearchConsoleUserList(logId, eventId, strKey, page, pageSize, refresh, fieldName);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "读取用户列表失败：" + e.toString());
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(UserListResult result) {
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            if (result == null || result.data == null) {
                return;
            }
            // An empty refresh hides the search bar and the list, while an empty search keeps both
            // visible and clears the rows.
            if (result.data.size() == 0 && refresh) {
                searchLayout.setVisibility(View.GONE);
                lvUserAll.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
                lvUserAll.setVisibility(View.VISIBLE);
                //小于每页的数据,加载完毕
                if (result.data.size() < pageSize) {
                    isLastData = true;
                } else {
                    isLastData = false;
                }
                // Every caller resets page to 1 before running this task, so the rows are replaced
                // rather than appended.
                listAll.clear();
                listAll.addAll(result.data);
                lvUserAll.onRefreshComplete();
                allAdapter.notifyDataSetChanged();
                // The title shows the server's total, which can exceed the number of rows loaded
                // so far.
                tvTitle.setText(getString(R.string.attendees_title_count, "" + result.total));
                if (refresh) {
                    mAllUserTotal = result.total;
                }
            }

        }

    }

}

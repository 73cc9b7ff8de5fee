/*
 * Lists entries fetched page by page from the Api's eventJoinWaitingAuditList call in a
 * pull-to-refresh list, with search by keyword and by a chosen field, and a batch mode that
 * collects join and order ids to hand to BatchPandingActivity. ReadWaitAuditList does each load
 * and reads the shared pageindex only when it runs in the background, so callers set pageindex
 * first and then start the task. When a load finishes it sets isLastData, which decides whether a
 * pull-up loads another page. Batch mode starts from batchBtn and ends in leaveBatchMode, reached
 * from cancel, from back, or after a successful batch result (request 2300).
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.PandingEventUsersAdapter;
import com.belredex.entry.ApiResponse;
import com.belredex.entry.EventUser;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PandingEventUsersActivity extends BaseActivity {

    private ListView mListView;
    TextView img_back;
    private PandingEventUsersAdapter mAdapter;
    private List<EventUser> datas;
    PullToRefreshListView lvUserAll;
    private View allPanding;
    private View allPandingLayout;
    private TextView batchPandingBtn;
    private TextView cancelBtn;
    private TextView pandingBtn;
    /**
     * Set after every load: true when the returned page held fewer than pagesize items, in which
     * case a pull-up only shows a toast.
     */
    boolean isLastData;
    /**
     * joinIds and orderids change together, one entry each per tap, so their sizes match; joinIds
     * gives the shown count and orderids is what gets sent.
     */
    public List<Long> joinIds=new ArrayList<Long>();
    public List<Long> orderids = new ArrayList<Long>();
    /**
     * The display name goes to MaxChooseUserActivity, while selectFieldName goes to the API; an
     * empty selectFieldName means defaultFieldName is used instead.
     */
    private String selectFieldDisplayName = "";
    String selectFieldName = "";
    public boolean isBatch=false;
    private TextView tv_title;
    View maxChooseLayout;
    private TextView tvSelItemCount;
    private String defaultFieldName="Search";
    private EditText etSearchUser;
    /**
     * pageindex is the 1-based page number that ReadWaitAuditList reads; total is the count from
     * the last load and is passed on for the "all" batch.
     */
    private int pageindex=1,pagesize=10,total=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panding_event_users_layout);
        initView();
    }

    private void initView() {
        maxChooseLayout=findViewById(R.id.maxChooseLayout);
        maxChooseLayout.setOnClickListener(this);
        tvSelItemCount=(TextView) findViewById(R.id.tvSelItemCount);
        img_back = (TextView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        batchPandingBtn = (TextView) findViewById(R.id.batchBtn);
        batchPandingBtn.setOnClickListener(this);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        pandingBtn = (TextView) findViewById(R.id.pandingBtn);
        pandingBtn.setOnClickListener(this);
        allPandingLayout = findViewById(R.id.allPandingLayout);
        allPanding = findViewById(R.id.allPanding);
        allPanding.setOnClickListener(this);
        tv_title=(TextView) findViewById(R.id.tv_title);
        etSearchUser=(EditText) findViewById(R.id.et_search_user);
        etSearchUser.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down restarts the list from page 1 with the typed keyword;
                // returning false lets the key event carry on to the field.
                if((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN){
                    pageindex = 1;
                    String keyword = etSearchUser.getText().toString();
                    new ReadWaitAuditList(TextUtils.isEmpty(selectFieldName) ? defaultFieldName : selectFieldName, keyword).execute();
                }
                return false;

            }

        });

        lvUserAll=(PullToRefreshListView)findViewById(R.id.lv_user_all);
        // BOTH allows pull-down to refresh and pull-up to load more.
        lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
        mListView=lvUserAll.getRefreshableView();
        lvUserAll.setOnRefreshListener(this);
        mAdapter=new PandingEventUsersAdapter(this, null);
        mListView.setAdapter(mAdapter);
        new ReadWaitAuditList(defaultFieldName, "").execute();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only change the selection while in batch mode.
                if (!isBatch) {
                    return;
                }
                // The position counts header rows, so they are subtracted to index the adapter.
                int headerViewsCount = mListView.getHeaderViewsCount();
                final EventUser item = mAdapter.getItem(position - headerViewsCount);
                // A tap toggles the entry, and only its first order id is recorded; tapping an
                // item with JoinId 7 and OrderIdList[0] 31 twice adds 7 and 31, then removes both,
                // leaving the count at 0.
                if (joinIds.contains(item.JoinId)) {
                    joinIds.remove(Long.valueOf(item.JoinId));
                    orderids.remove(Long.valueOf(item.OrderIdList[0]));
                } else {
                    joinIds.add(Long.valueOf(item.JoinId));
                    orderids.add(Long.valueOf(item.OrderIdList[0]));
                }
                mAdapter.notifyDataSetChanged();
                tvSelItemCount.setText(getString(R.string.selected_joins) + joinIds.size());
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Swaps the toolbar to batch buttons and limits pulling to PULL_FROM_END, so a
            // pull-down refresh, which resets isBatch, cannot run while selecting.
            case R.id.batchBtn:
                pandingBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                batchPandingBtn.setVisibility(View.GONE);
                img_back.setVisibility(View.GONE);
                allPandingLayout.setVisibility(View.VISIBLE);
                tvSelItemCount.setText(getString(R.string.selected_joins) + "0");
                isBatch=true;
                mAdapter.setBatch(true);
                lvUserAll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                break;
            case R.id.cancelBtn:
                leaveBatchMode();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.pandingBtn:
                // Nothing is sent when nothing is selected; a toast is shown instead.
                if(orderids.isEmpty()){
                    Toast.makeText(this,R.string.audit_error_tips,Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent  bus = new Intent(this,BatchPandingActivity.class);
                // For example, orderids [31, 45] becomes "31,45".
                String oids = listToString(orderids, ',');
                bus.putExtra("selectJoinCount", joinIds.size());
                bus.putExtra("orderids", oids);
                bus.putExtra("keyword", etSearchUser.getText().toString());
                bus.putExtra("fieldName", TextUtils.isEmpty(selectFieldName) ? defaultFieldName : selectFieldName);
                startActivityForResult(bus,2300);
                break;
            // Sends no order ids, only the total from the last load plus the current keyword and
            // field.
            case R.id.allPanding:
                Intent all = new Intent(this, BatchPandingActivity.class);
                all.putExtra("selectJoinCount", total);
                all.putExtra("keyword", etSearchUser.getText().toString());
                all.putExtra("fieldName", TextUtils.isEmpty(selectFieldName) ? defaultFieldName : selectFieldName);
                startActivityForResult(all,2300);
                break;
            // The chosen field comes back through onActivityResult under request 2100.
            case R.id.maxChooseLayout:
                Intent i = new Intent(this, MaxChooseUserActivity.class);
                i.putExtra("search_field", selectFieldDisplayName);
                i.putExtra("from", 1);
                startActivityForResult(i, 2100);
                break;
        }
    }

    /**
     * Appends the separator after every element and then drops the final character, so [3, 5]
     * builds "3,5," and returns "3,5"; an empty list returns "".
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return list.isEmpty() ? "" : sb.toString().substring(0, sb.toString().length() - 1);
    }

    @Override
    public void onBackPressed() {
        // cancelBtn is visible only in batch mode, so back leaves batch mode first instead of
        // closing the screen.
        if (cancelBtn.getVisibility() == View.VISIBLE) {
            leaveBatchMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restores the normal toolbar, empties both id lists and allows pulling both ways again.
     */
    private void leaveBatchMode() {
        img_back.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        batchPandingBtn.setVisibility(View.VISIBLE);
        pandingBtn.setVisibility(View.GONE);
        allPandingLayout.setVisibility(View.GONE);
        isBatch=false;
        mAdapter.setBatch(false);
        joinIds.clear();
        orderids.clear();
        lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
        tvSelItemCount.setText(getString(R.string.selected_joins) + joinIds.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //筛选字段回来
            if (requestCode == 2100) {
                selectFieldDisplayName = data.getStringExtra("search_field");
                selectFieldName = data.getStringExtra("fieldName");
            }
            // Clears the field filter and reloads page 1 with no keyword.
            if (requestCode == 2200) {
                selectFieldDisplayName = "";
                pageindex = 1;
                selectFieldName = "";
                isBatch = false;
                new ReadWaitAuditList(defaultFieldName, "").execute();
            }
            // After a batch succeeds, onClick(cancelBtn) routes to leaveBatchMode to drop the
            // selection, then page 1 is reloaded unfiltered.
            if (requestCode == 2300) {
                selectFieldDisplayName = "";
                pageindex = 1;
                selectFieldName = "";
                isBatch = false;
                onClick(cancelBtn);
                new ReadWaitAuditList(defaultFieldName, "").execute();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // The label shows the current date and time as the last-updated text.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        pullDownUserInfo(refreshView, label);
    }

    /**
     * 下拉刷新数据
     */
    private void pullDownUserInfo(PullToRefreshBase refreshView, String label) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
        pageindex=1;
        // After one second, clears the search text and field and reloads page 1; onRefreshComplete
        // runs before the reload, so the pull spinner stops while the task's progress dialog
        // shows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etSearchUser.setText("");
                lvUserAll.onRefreshComplete();
                selectFieldDisplayName = "";
                pageindex = 1;
                selectFieldName = "";
                isBatch = false;
                new ReadWaitAuditList(defaultFieldName, "").execute();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        super.onPullUpToRefresh(refreshView);
        //加载更多数据
        if (!isLastData) {
            if (!isBatch) {
                lvUserAll.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                lvUserAll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            pageindex = pageindex + 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String keyword = etSearchUser.getText().toString();
                    new ReadWaitAuditList(TextUtils.isEmpty(selectFieldName) ? defaultFieldName : selectFieldName, keyword).execute();
                }
            }, 1000);
        } else {
            // On the last page no request is made; the refresh just ends with a toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvUserAll.onRefreshComplete();
                    Toast.makeText(PandingEventUsersActivity.this, R.string.last_page, Toast.LENGTH_SHORT).show();
                }
            }, 300);
        }
    }

    /**
     * Shows a cancellable progress dialog, fetches page pageindex and replaces or appends rows; as
     * the dialog's cancel listener, it cancels itself when the dialog is dismissed by the user.
     */
    protected class ReadWaitAuditList extends AsyncTask<Void, Void, ApiResponse<List<EventUser>>> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        private String keyword;
        private String FieldName;

        public ReadWaitAuditList(String FieldName, String keyword) {
            this.FieldName = FieldName;
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(PandingEventUsersActivity.this, getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            this.cancel(true);
            if (!PandingEventUsersActivity.this.isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }

        @Override
        protected ApiResponse<List<EventUser>> doInBackground(Void... params) {
            // pageindex is read here, at run time, not when the task is constructed.
            return MyApp.getInstance().Api.eventJoinWaitingAuditList(pageindex, pagesize, this.keyword, FieldName);
        }

        @Override
        protected void onPostExecute(ApiResponse<List<EventUser>> result) {
            if (!PandingEventUsersActivity.this.isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            // A total of 0 disables the batch button and drops the count from the title; otherwise
            // 23 results give a title ending "(23)".
            if(result.total==0){
                total=0;
                batchPandingBtn.setEnabled(false);
                tv_title.setText(R.string.wait_audit_title);
            }else{
                batchPandingBtn.setEnabled(true);
                total=result.total;
                tv_title.setText(getString(R.string.wait_audit_title) + "(" + result.total + ")");
            }
            // Page 1 replaces the list through refalsh; later pages are appended.
            if(pageindex!=1){
                mAdapter.addData(result.data);
            }else{
                mAdapter.refalsh(result.data);
            }
            lvUserAll.onRefreshComplete();
            // With pagesize 10, a page of 4 items marks the end; a full final page of 10 leaves
            // isLastData false until the next, shorter page arrives.
            if (result.data.size() < pagesize) {
                isLastData = true;
            } else {
                isLastData = false;
            }
        }
    }
}

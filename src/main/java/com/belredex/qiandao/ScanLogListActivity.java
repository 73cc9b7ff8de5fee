/*
 * Shows a paged list of scan logs for the app's current event and spot. GetPartScanListBySpotId
 * fetches the page numbered by the shared page field from app.Api. Pull-down resets to page 1 and
 * reloads. Pull-up advances the page unless the last page was reached. On completion the task
 * replaces the list for page 1, appends for later pages, rolls the page back after a failed fetch,
 * and sets isLastData when a page comes back short.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.PartScanLogAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.PartScanLog;
import com.belredex.entry.UserListResult;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ScanLogListActivity extends BaseActivity {

	private PullToRefreshListView lvcheckins;
	private ListView mListView;
	private PartScanLogAdapter mAdapter;
	private MyApp app;
	private TextView tvBack;
	private long spotId,eventId;
	private List<PartScanLog> mPartScanLogList=new ArrayList<PartScanLog>();
	/**
	 * Set when the last fetch returned fewer than pageSize entries; while true, pull-up shows a
	 * toast instead of fetching.
	 */
	private boolean isLastData=false;
	
	UserListResult result; 
	/**
	 * page is shared by the pull handlers and the task; the task reads it in the background, so it
	 * must be set before the task runs.
	 */
	int page=1,
		pageSize=30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scan_log_list_layout);
		
		app=(MyApp) this.getApplication();
		// The event and spot ids are read once here, so later changes in MyApp do not affect this
		// screen.
		eventId=app.CurrentEventId;
		spotId=app.CurrentSpotId;

		initView();

	}

	private void initView() {
		tvBack=(TextView)findViewById(R.id.img_back);
		tvBack.setOnClickListener(this);
		
		lvcheckins = (PullToRefreshListView) findViewById(R.id.lv_user_all);
		mListView = lvcheckins.getRefreshableView();
		lvcheckins.setOnItemClickListener(this);
		lvcheckins.setOnRefreshListener(this);
		// BOTH enables pull-down refresh and pull-up paging.
		lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new PartScanLogAdapter(this, mPartScanLogList);

		mListView.setAdapter(mAdapter);
		
		// Initial load of page 1. The refresh flag only affects the task's field, not what gets
		// fetched.
		new GetPartScanListBySpotId(false).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		switch (viewId) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		super.onPullDownToRefresh(refreshView);
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		pullDownUserInfo(refreshView, label);
	}

	private void pullDownUserInfo(PullToRefreshBase refreshView, String label) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
		// Resetting to 1 before the load makes onPostExecute replace the list instead of
		// appending.
		page=1;

		// After one second the pull indicator is closed and the load starts, showing the task's
		// own progress dialog.
		new Handler().postDelayed(() -> {
			lvcheckins.onRefreshComplete();
			new GetPartScanListBySpotId(true).execute(true);
		}, 1000);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		super.onPullUpToRefresh(refreshView);
		// On the last page no fetch runs; the indicator is closed immediately and again after a
		// second, and a toast tells the user.
		if(isLastData){
			lvcheckins.onRefreshComplete();
			lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
			new Handler().postDelayed(() -> lvcheckins.onRefreshComplete(), 1000);
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
		}else{			
			lvcheckins.setMode(PullToRefreshBase.Mode.BOTH);
			// The page advances before loading; if the fetch fails, onPostExecute steps it back so
			// the next pull retries the same page.
			page=page+1;
			
			new Handler().postDelayed(() -> {
				lvcheckins.onRefreshComplete();
				new GetPartScanListBySpotId(true).execute(true);
			}, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
	}

	@Override
	public void onInventory(String tag) {
		
	}

	protected class GetPartScanListBySpotId extends AsyncTask<Boolean, Void, List<PartScanLog>>
	implements DialogInterface.OnCancelListener {
        boolean refresh=true;
        ProgressHUD mProgressHUD; 

        public GetPartScanListBySpotId(boolean refresh) {
                this.refresh = refresh;
        }
        @Override
        protected void onPreExecute() {

                // The HUD is shown as not cancelable, so back does not dismiss it while loading.
                if (!isFinishing() && mProgressHUD == null)
                        mProgressHUD = ProgressHUD.show(ScanLogListActivity.this, getResources()
                                        .getString(R.string.loading), true, false, this);
                super.onPreExecute();
        }
        @Override
        public void onCancel(DialogInterface dialog) {
                this.cancel(true);
                if (!isFinishing() && (mProgressHUD == null || !mProgressHUD.isShowing())){
                        mProgressHUD.dismiss();
                }
        }
        /**
         * Any exception is logged and becomes null, which onPostExecute treats as a failed fetch.
         */
        @Override
        protected List<PartScanLog> doInBackground(Boolean... arg0) {
                try {
                	return app.Api.getPartScanLogListBySpotId(eventId, spotId, page, pageSize);
                        
                } catch (Exception e) {
                        e.printStackTrace();
                        Log.v(BaseConfig.LogKey, "读取扫描列表失败：" + e.toString());
                        return null;
                }
        }
        @Override
        protected void onPostExecute(List<PartScanLog> result) {
                if (!isFinishing() && mProgressHUD != null)
                        mProgressHUD.dismiss();
                
                // For page 1 the list is cleared and refilled, so a refresh never keeps stale
                // rows; a null result leaves it empty.
                if(page==1){
                	mPartScanLogList.clear();
                	if (result != null) {
                		mPartScanLogList.addAll(0, result);
                	}
                }
                lvcheckins.onRefreshComplete();
                // A failed later page rolls back: if page 3 fails, page becomes 2, and the next
                // pull-up asks for 3 again.
                if (result == null && page > 1) {
                	page = page - 1;
                }
                
                // 检查是否可以继续读取
				if (result != null && result.size() < pageSize) {
					isLastData = true;
				}else{
					isLastData=false;
				}
                
                // Later pages are appended after the rows already loaded.
                if (page != 1 && result != null) {		
					mPartScanLogList.addAll(result);
				}
                mAdapter.notifyDataSetChanged();
        }
	}
}

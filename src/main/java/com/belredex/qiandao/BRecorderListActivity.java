/*
 * Shows the recorded-media list for the event whose id `MyApp` holds in `CurrentEventId`.
 * `GetBRecorderMediaTask` fetches the list in the background when the screen opens, on a pull-down
 * refresh, and after `CreateLiveTask` succeeds. Each task shows a cancellable progress dialog and
 * registers itself as that dialog's cancel listener. The manager button copies the empty view's
 * visibility, so it appears and hides together with the "no records" view.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.BRecorderAdapter;
import com.belredex.entry.LiveBaoFengResultInfo;
import com.belredex.utils.SettingTools;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

/**
 * 录播列表界面
 * 
 */
public class BRecorderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private ListView mListView;
	private BRecorderAdapter adapter;
	private MyApp mApp;
	private TextView imgBack;
	private TextView tvManager;
	/** 封面图片 */
	private String eventImage;
	/** 标题 */
	private String eventTitle;
	TextView emptyListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brecorder_list_layout);
		initUIElement();
		initGetData();
	}

	/**
	 * 初始化数据
	 */
	private void initGetData() {
		mApp = (MyApp) getApplication();
		eventImage = this.getIntent().getStringExtra("Event_image");
		eventTitle = this.getIntent().getStringExtra("Event_title");
		new GetBRecorderMediaTask().execute();
	}

	/**
	 * 查找界面元素并注册监听器
	 */
	private void initUIElement() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		emptyListView = (TextView) findViewById(R.id.empty_list_view);
		tvManager = (TextView) findViewById(R.id.tv_manager);
		listView.setEmptyView(emptyListView);
		// Copies the empty view's current visibility; `onPostExecute` repeats this after it sets a
		// non-empty list.
		tvManager.setVisibility(emptyListView.getVisibility());

		imgBack = (TextView) findViewById(R.id.img_back);
		mListView = listView.getRefreshableView();
		mListView.setHeaderDividersEnabled(false);
		// Row taps reach the empty `onItemClick` below, which does not call super, so a tap does
		// nothing here.
		listView.setOnItemClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		imgBack.setOnClickListener(this);
		tvManager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base `onClick` stores the last-interaction time that the base inactivity check
		// measures against.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_manager:
			new CreateLiveTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新录播列表
	 */
	public void updataLiveList() {
		new GetBRecorderMediaTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// This override does not call super, so it stores the interaction time itself.
		SettingTools.putLastTime();
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Starts the load 100 ms after the pull rather than inside the refresh callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new GetBRecorderMediaTask().execute();
			}
		}, 100);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onInventory(String result) {
	}

	/**
	 * 获取录播媒体列表
	 */
	private class GetBRecorderMediaTask extends AsyncTask<Void, Void, LiveBaoFengResultInfo> implements DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// Passing `this` as the cancel listener means dismissing the dialog by cancel runs
			// `onCancel` below.
			mProgressHUD = ProgressHUD.show(BRecorderListActivity.this, getResources().getString(R.string.loading), true, false, this);
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// After `cancel(true)`, `onPostExecute` is not called, so the refresh indicator and
			// dialog must be cleared here.
			this.cancel(true);
			listView.onRefreshComplete();
			mProgressHUD.dismiss();
		}

		@Override
		protected LiveBaoFengResultInfo doInBackground(Void... params) {
			// `mApp` is set in `initGetData` before the first `execute()`, so it is non-null
			// whenever a task runs.
			return mApp.Api.getRecordMediaAddress(mApp.CurrentEventId);
		}

		@Override
		protected void onPostExecute(LiveBaoFengResultInfo result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			listView.onRefreshComplete();
			// A null result or an empty list leaves the current adapter and rows in place; only
			// the refresh state is cleared.
			if (result != null) {
				if (result.error == null) {
					if (result.list != null && result.list.size() > 0) {
						// Each successful load builds a new adapter, so the whole list is replaced
						// rather than appended.
						adapter = new BRecorderAdapter(BRecorderListActivity.this, result.list, eventTitle);
						mListView.setAdapter(adapter);
						tvManager.setVisibility(emptyListView.getVisibility());
					}
				} else {
					Toast.makeText(BRecorderListActivity.this, result.error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 开启一个录播任务
	 */
	private class CreateLiveTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(BRecorderListActivity.this, getResources().getString(R.string.loading), true, false, this);
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			this.cancel(true);
			mProgressHUD.dismiss();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null return means creation succeeded; any other string is a message to show.
			return mApp.Api.createLiveBaoFeng(mApp.CurrentEventId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			if (result == null) {
				// After a successful create, the list is reloaded so the new entry appears.
				new GetBRecorderMediaTask().execute();
			} else {
				Toast.makeText(BRecorderListActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

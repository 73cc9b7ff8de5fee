/*
 * Shows one event's orders and ticket summaries in a pull-to-refresh list with two tabs, fetching
 * them page by page from the API. onCreate binds the views, reads the order type from the intent,
 * builds one adapter over the shared lists order and ticket, then starts a GetOrderTask for page
 * 1. Each task requests the current page with the current filter text, appends the results to both
 * lists and refreshes the counts. Pull-down resets to page 1 and clears the lists; pull-up
 * advances the page unless isLastData says the last page has arrived. initUIElement must run
 * first, because initUIData uses its views and initListener uses the header views that initUIData
 * inflates.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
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
import android.widget.Toast;

import com.belredex.adapter.PagmentOrderAdapter;
import com.belredex.entry.Order;
import com.belredex.entry.OrderAndTicketBean;
import com.belredex.entry.TicketAndCate;
import com.belredex.utils.StringHelper;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrderActivity extends BaseActivity {

	private MyApp app;
	private ListView mListView;
	PagmentOrderAdapter sOrderAdapter = null;
	/**
	 * 1-based page sent with every request; reset to 1 on search and pull-down, raised on pull-up,
	 * and lowered again when that later page returns null.
	 */
	int page = 1;
	int pageSize = 30;

	/**
	 * Read from the "orderType" extra, defaulting to 1; it picks the title (1 gives "已付款订单",
	 * anything else "待付款") and is passed unchanged to every request.
	 */
	private int ORDER_TYPE = 1;
	private TextView titleName;
	private TextView mImgBack;

	private PullToRefreshListView mPullToRefreshListView;
	private int ORDER_OR_TICKET = 0;// 0订单列表 1 票列表
	private LinearLayout mOrderLinear;
	private LinearLayout mTicketLinear;
	private TextView mTvOrderCount;
	private TextView mTvTicketCount;
	/**
	 * Set after each response from the list of the current tab only: with pageSize 30, a page of
	 * 30 items leaves it false, while 12 items or a null list set it true.
	 */
	private boolean isLastData = false;// 是不是最后一页的数据
	private EditText mFilterEdit;
	private TextView mTvTotalMoney;
	private TextView mTvTabList;
	/**
	 * The same list objects are handed to the adapter, so clearing or appending here shows up
	 * after notifyDataSetChanged.
	 */
	private List<Order> order;
	private ImageView line;
	private List<TicketAndCate> ticket;
	/**
	 * Footer that is added only while the ticket tab is selected.
	 */
	TextView textView;
	String TAG = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_order_mian);
		initUIElement();
		initUIData();
		initListener();
	}

	private void initUIData() {
		app = MyApp.getInstance();
		Intent intent = getIntent();
		ORDER_TYPE = intent.getIntExtra("orderType", 1);
		ORDER_OR_TICKET = 0;
		mOrderLinear.setSelected(true);
		mTicketLinear.setSelected(false);
		titleName.setText(ORDER_TYPE == 1 ? "已付款订单" : "待付款");
		order = new ArrayList<Order>();
		ticket = new ArrayList<TicketAndCate>();

		// The header is added before setAdapter, because ListView before API 19 throws if
		// addHeaderView is called after an adapter is set.
		addHeader();
		textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText(getString(R.string.ticket_msg));

		// Starts on tab 0 (orders) with both lists still empty; the first task fills them.
		sOrderAdapter = new PagmentOrderAdapter(this, order, ticket,
				ORDER_OR_TICKET);
		mListView.setAdapter(sOrderAdapter);
		// First load: page 1 with an empty filter, so it also fills the ticket list and the ticket
		// count.
		new GetOrderTask().execute();
	}

	/**
	 * As a list header, this view scrolls with the rows and takes up list positions, which
	 * onItemClick accounts for.
	 */
	private void addHeader() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.order_header_item, null);
		mFilterEdit = (EditText) headerView.findViewById(R.id.filter_edit);
		mTvTotalMoney = (TextView) headerView.findViewById(R.id.tv_total_money);
		mTvTabList = (TextView) headerView.findViewById(R.id.tv_tab_list);
		line = (ImageView) headerView.findViewById(R.id.line);
		mListView.addHeaderView(headerView);
	}

	private void initListener() {
		mOrderLinear.setOnClickListener(this);
		mTicketLinear.setOnClickListener(this);
		mImgBack.setOnClickListener(this);

		mFilterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					mFilterEdit.setCursorVisible(true);
				} else {
					mFilterEdit.setCursorVisible(false);
				}
			}
		});

		// The cursor stays hidden until the field gains focus; the focus listener above turns it
		// on and off.
		mFilterEdit.setCursorVisible(false);
		// 最初，没有焦点时将软键盘隐藏
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mFilterEdit.getWindowToken(), 0);

		mFilterEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handles Enter on key-down only. Both branches clear the orders and refetch from
				// page 1, and an empty filter also clears the tickets. Returning false lets the key
				// event continue to the edit text.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					page = 1;
					// 清空
					if (!TextUtils.isEmpty(getFilterString())) {
						order.clear();
						new GetOrderTask().execute();
					} else {
						ticket.clear();
						order.clear();
						new GetOrderTask().execute();
					}
				}
				return false;
			}
		});

		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// List positions include leading header rows. Subtracting 2 maps the first order row,
		// at position 2, to index 0; the header rows open nothing.
		if (position >= 2 && sOrderAdapter.getItemViewType(position - 2) == 0) {
			Intent intent = new Intent(PaymentOrderActivity.this,
					OrderDetailActivity.class);
			intent.putExtra("orderId", order.get(position - 2).OrderId);
			startActivity(intent);
		}

	}

	private void initUIElement() {
		titleName = (TextView) findViewById(R.id.title_name);
		mImgBack = (TextView) findViewById(R.id.img_back);
		mOrderLinear = (LinearLayout) findViewById(R.id.order_ll);
		mTicketLinear = (LinearLayout) findViewById(R.id.ticket_ll);
		mTvOrderCount = (TextView) findViewById(R.id.tv_order_count);
		mTvTicketCount = (TextView) findViewById(R.id.tv_ticket_count);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH enables pull-down (reload) and pull-up (next page); onPullUpToRefresh narrows it to
		// start-only once the last page has arrived.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		// The inner ListView takes the header, the footer, the adapter and the item clicks.
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mListView.setFooterDividersEnabled(false);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.img_back:
			PaymentOrderActivity.this.finish();
			break;
		// Switching tabs does not refetch: both lists are already loaded, and the adapter only
		// changes which one it shows.
		case R.id.order_ll:
			ORDER_OR_TICKET = 0;
			mFilterEdit.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			mOrderLinear.setSelected(true);
			mTicketLinear.setSelected(false);
			mTvTabList.setText("订单列表");
			mListView.removeFooterView(textView);

			sOrderAdapter.setTabType(ORDER_OR_TICKET);
			sOrderAdapter.notifyDataSetChanged();
			break;
		case R.id.ticket_ll:
			ORDER_OR_TICKET = 1;
			// Tickets cannot be filtered, so the filter field and its divider are hidden on this
			// tab.
			mFilterEdit.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			mOrderLinear.setSelected(false);
			mTicketLinear.setSelected(true);
			mTvTabList.setText("购票列表");
			sOrderAdapter.setTabType(ORDER_OR_TICKET);
			// Removed first, so a second tap on the tab does not add the same footer twice.
			mListView.removeFooterView(textView);
			mListView.addFooterView(textView);
			sOrderAdapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
	}

	/**
	 * One fetch per instance. A progress HUD is shown for its duration, and cancelling the HUD
	 * cancels the task and dismisses it.
	 */
	private class GetOrderTask extends AsyncTask<Void, Void, OrderAndTicketBean>
			implements DialogInterface.OnCancelListener {

		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(PaymentOrderActivity.this,
					PaymentOrderActivity.this.getResources().getString(
							R.string.loading), true, false, this);
		}

		/**
		 * ProgressDialog 取消监听
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
			mProgressHUD.dismiss();
		}

		@Override
		protected OrderAndTicketBean doInBackground(Void... params) {
			// Runs off the main thread with the app's current event id and the page, order type
			// and filter text as they are when this runs.
			OrderAndTicketBean orderAndTicketBean = app.Api.getOrderAndTicket(
					app.CurrentEventId, ORDER_TYPE, getFilterString(), page, pageSize);
			return orderAndTicketBean;

		}

		@Override
		protected void onPostExecute(OrderAndTicketBean result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			// A null result leaves the lists and counts unchanged; a failed later page is requested
			// again on the next pull-up.
			if (result == null) {
				if (page > 1) page--;
				mPullToRefreshListView.onRefreshComplete();
				return;
			}

			// The error is shown only for unfiltered loads; a filtered search that reports an
			// error stays silent.
			if (!TextUtils.isEmpty(result.error)
					&& TextUtils.isEmpty(getFilterString())) {
				Toast.makeText(PaymentOrderActivity.this, result.error,
						Toast.LENGTH_SHORT).show();
			}

			// 根据 实际数据数量与pageSize对比
			if (ORDER_OR_TICKET == 0) {
				// A full page means more may follow; anything shorter, or no list, marks the end
				// for the pull-up handler.
				if (result.OrderList != null
						&& result.OrderList.size() >= pageSize) {
					isLastData = false;
				} else {
					isLastData = true;
				}
			} else if (ORDER_OR_TICKET == 1) {
				if (result.TicketAndCateList != null
						&& result.TicketAndCateList.size() >= pageSize) {
					isLastData = false;
				} else {
					isLastData = true;
				}
			}

			// Counts and the total are replaced by each response rather than summed across pages;
			// the ticket count is only updated on unfiltered loads.
			mTvOrderCount.setText("" + result.TotalOrder);
			if (TextUtils.isEmpty(getFilterString())) {
				mTvTicketCount.setText("" + result.TotalTicket);
			}

			mTvTotalMoney.setText("" + StringHelper.doubleTrans1(result.TotalMoney));
			if (result.OrderList != null) {
				order.addAll(result.OrderList);
			}

			// The ticket tab has no filter: a filtered search keeps the tickets and adds none.
			if (result.TicketAndCateList != null && TextUtils.isEmpty(getFilterString())) {
				ticket.addAll(result.TicketAndCateList);
			}

			// Ends the pull indicator for this load before the adapter redraws the appended rows.
			mPullToRefreshListView.onRefreshComplete();
			sOrderAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
		super.onPullDownToRefresh(refreshView);
		// The "last updated" label is stamped with the current date and time, in abbreviated form.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Restores pull-up, which may have been switched off after the last page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		page = 1;
		// After one second the filter is emptied before the task starts, so a pull-down always
		// reloads the unfiltered page 1 of both lists.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mFilterEdit.setText("");
				mPullToRefreshListView.onRefreshComplete();
				order.clear();
				ticket.clear();
				new GetOrderTask().execute();
			}
		}, 1000);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		super.onPullUpToRefresh(refreshView);
		// At the last page, no request is made: after one second the indicator stops and pull-up
		// is switched off until the next pull-down restores BOTH.
		if (isLastData) {
			mPullToRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}, 1000);
			Toast.makeText(PaymentOrderActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT)
					.show();
		} else {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			// The page is raised before the delayed task runs, so the task requests the next page
			// and appends it to the rows already loaded.
			page++;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new GetOrderTask().execute();
				}
			}, 1000);
		}
	}

	/**
	 * Returns the raw text without trimming, so a filter of only spaces counts as non-empty in
	 * every check above.
	 */
	private String getFilterString() {
		return mFilterEdit.getText().toString();
	}

}

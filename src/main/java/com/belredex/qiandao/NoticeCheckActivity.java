/*
 * Shows notice templates, built from local resource arrays, in a single-choice list and returns
 * the chosen one to the caller. onCreate starts GetTicketTemplateTask, whose onPostExecute builds
 * the ChoicesAdapter and attaches it to the list. Item clicks move the adapter's selected
 * position, and the finish button sends position, type, title and content back with RESULT_OK.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belredex.adapter.ChoicesAdapter;
import com.belredex.entry.TemplateBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeCheckActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView imgBack;
	private TextView tvFinished;
	private ListView lvChoices;
	String[] array = null;
	private List<String> list = null;
	private String title;
	private String type;
	MyApp app;
	/* 自定义适配器 */
	private ChoicesAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_choices_layout);
		app = (MyApp)getApplication();
		// The task starts before lvChoices is bound, but its onPostExecute runs on the main thread
		// after onCreate returns, so the list view exists by then.
		new GetTicketTemplateTask().execute();
		lvChoices = (ListView) this.findViewById(R.id.lv_choices);
		lvChoices.setOnItemClickListener(this);
		// The title and the back and finish buttons are bound only when a type extra is present.
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
			if (!TextUtils.isEmpty(type)) {
				if (getIntent().getStringExtra("type").equals("model")) {
					array = getResources().getStringArray(R.array.notice_model);
				} else {
					array = getResources().getStringArray(R.array.sign_states);
				}

				list = Arrays.asList(array);

			}
			tvTitle = (TextView) this.findViewById(R.id.tv_title);
			tvTitle.setText(getIntent().getStringExtra("title"));
			imgBack = (TextView) this.findViewById(R.id.img_back);
			tvFinished = (TextView) this.findViewById(R.id.tv_finisned);
			imgBack.setOnClickListener(this);
			tvFinished.setOnClickListener(this);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		{
			super.onItemClick(parent, view, position, id);
			// The adapter holds the single selected row; notifyDataSetChanged redraws the rows so
			// they show the new position.
			adapter.setPosition(position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_finisned:
			// adapter is null until the templates load, so pressing finish before then does
			// nothing.
			if (adapter == null) {
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("position", adapter.getPosition());
			intent.putExtra("type", type);
			// Title and Content are read from the template at the adapter's selected position.
			intent.putExtra("title", ((TemplateBean) adapter.getItem(adapter.getPosition())).Title);
			intent.putExtra("content", ((TemplateBean) adapter.getItem(adapter.getPosition())).Content);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	/**
	 * 加载本地模板数据
	 */
	private List<TemplateBean> loadLocalTempList() {
		// Three arrays are read in parallel by index, so notice_model_ids and notice_model_content
		// need at least as many entries as notice_model, or the loop throws.
		String[] array = getResources().getStringArray(R.array.notice_model);
		int[] ids = getResources().getIntArray(R.array.notice_model_ids);
		String[] contents = getResources().getStringArray(R.array.notice_model_content);
		List<TemplateBean> tempList = new ArrayList<TemplateBean>();
		for (int i = 0; i < array.length; i++) {
			TemplateBean bean = new TemplateBean();
			bean.Title = array[i];
			bean.SMSTemplateId = ids[i];
			bean.Content = contents[i];
			tempList.add(bean);
		}
		return tempList;
	}

	@Override
	public void onInventory(String data) {
	}
	
	protected class GetTicketTemplateTask extends AsyncTask<Void, Void, List<TemplateBean>> {

		@Override
		protected List<TemplateBean> doInBackground(Void... params) {
			return loadLocalTempList();
		}

		@Override
		protected void onPostExecute(List<TemplateBean> result) {
			super.onPostExecute(result);
			// A null list leaves adapter null, which makes the finish button do nothing.
			if (null == result) {
				return;
			}
			// The text extra is passed unchanged to the adapter constructor.
			String text = getIntent().getStringExtra("text");

			adapter = new ChoicesAdapter(NoticeCheckActivity.this, result,text);
			lvChoices.setAdapter(adapter);

		}

	}
	
}

/*
 * Lets the user pick which group of event participants a notice goes to. GetSendSMSWhoListTask
 * fetches the join types for app.CurrentEventId behind a cancelable progress dialog and fills a
 * ChoicesJoinAdapter. Item clicks move its selected position, and the finish button returns the
 * group's position, type, typeName, sumCount and ids with RESULT_OK.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belredex.adapter.ChoicesJoinAdapter;
import com.belredex.entry.JoinAndType;

import java.util.List;

/**
 * 发送通知选择发送对象
 *
 */
public class NoticeCheckWhoActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView imgBack;
	private TextView tvFinished;
	private ListView lvChoices;
	String[] array = null;
	private String title;
	private String type;
	MyApp app;
	/* 自定义适配器 */
	private ChoicesJoinAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_choices_layout);
		app = (MyApp)getApplication();
		// Started before the views are bound; its onPostExecute runs after onCreate returns, by
		// which point lvChoices has been found if the type branch ran.
		new GetSendSMSWhoListTask().execute();
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
			if (!TextUtils.isEmpty(type)) {
				if (getIntent().getStringExtra("type").equals("model")) {
					array = getResources().getStringArray(R.array.notice_model);
				} else {
					array = getResources().getStringArray(R.array.sign_states);
				}

				// The list view is bound only when type is non-empty, and onPostExecute sets the
				// adapter on it, so launching intents are expected to carry a non-empty type.
				lvChoices = (ListView) this.findViewById(R.id.lv_choices);
				lvChoices.setOnItemClickListener(this);
				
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
			// adapter stays null while loading or when the fetch returned no groups, so pressing
			// finish then does nothing.
			if (adapter == null) {
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("position", adapter.getPosition());
			intent.putExtra("type", type);
			// typeName is returned under the title key and sumCount under count, along with the
			// ids of the selected group.
			intent.putExtra("title", ((JoinAndType) adapter.getItem(adapter.getPosition())).typeName);
			intent.putExtra("count", ((JoinAndType) adapter.getItem(adapter.getPosition())).sumCount);
			intent.putExtra("ids", ((JoinAndType) adapter.getItem(adapter.getPosition())).ids);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}


	@Override
	public void onInventory(String data) {
	}

	protected class GetSendSMSWhoListTask extends
			AsyncTask<Void, Void, List<JoinAndType>> implements
			DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(NoticeCheckWhoActivity.this,
					getResources().getString(R.string.loading), true, true,
					this);
		}

		@Override
		protected List<JoinAndType> doInBackground(Void... params) {
			return app.Api.getJoinListTypeList(app.CurrentEventId);
		}

		@Override
		protected void onPostExecute(List<JoinAndType> result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			// A null or empty list leaves the screen with no adapter and no rows to choose.
			if (null == result || result.size() <= 0) {
				return;
			}
			String text = getIntent().getStringExtra("text");

			adapter = new ChoicesJoinAdapter(NoticeCheckWhoActivity.this, result,text);
			lvChoices.setAdapter(adapter);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Only the dialog is closed; the task is not cancelled, so onPostExecute still runs
			// and fills the list when the fetch completes.
			mProgressHUD.dismiss();
		}

	}

}

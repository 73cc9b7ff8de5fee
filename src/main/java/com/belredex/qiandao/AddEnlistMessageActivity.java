/*
 * Lets the user choose which fields a sign-up form asks for and returns that choice to the calling
 * screen. It starts from three lists passed in the Intent: the selected field names (messageList),
 * the user-made custom fields (definedList), and an intent_type flag. Selectable fields appear as
 * checkboxes, and each click adds or removes that name in messageList. Custom fields appear as
 * labels in defined_layout, placed after the seven default checkboxes, and the add, edit and
 * delete dialogs keep definedList in the same order as those labels. Confirm returns both lists;
 * back returns only definedList.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.api.BaseConfig;
import com.belredex.entry.EventFiledBean;
import com.belredex.utils.KeyBoardUtils;
import com.belredex.view.FlowLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AddEnlistMessageActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener {

	private View back_btn;
	private TextView text_title, text_confirm;

	private FlowLayout hot_flowlayout, defined_layout;

	private TextView defined_text;

	/**
	 * Names of the selected fields; changed in place by every checkbox click and sent back on
	 * confirm.
	 */
	private ArrayList<String> messageList;

	/**
	 * Starts empty and is filled from deflautDataStr by createDeflautElseData; read() can narrow
	 * it with retainAll, and the dialog's duplicate check reads it.
	 */
	private ArrayList<String> deflautData = new ArrayList<String>();

	/**
	 * Custom field names, kept in the same order as their labels in defined_layout, which follow
	 * the default checkboxes.
	 */
	private ArrayList<String> definedList;

	/**
	 * Its length, seven, is the number of default checkboxes at the front of defined_layout, and
	 * deleteDefinedData uses it as that offset.
	 */
	private String[] deflautDataStr = { "报名人数", "身份证", "会议编号", "班级", "地址", "毕业大学",
			"自我介绍" };

	/**
	 * Field names that a custom field may not reuse; isSameData checks against them.
	 */
	private String[] mustData = { "姓名", "手机", "公司", "职位" };

	/**
	 * Result codes handed to setResult: one for confirm, which returns both lists, and one for
	 * back, which returns only definedList.
	 */
	public static int ADD_MESSAGE_INTENT_RESULT = 1001;
	public static int BACK_MESSAGE_INTENT_RESULT = 1002;

	ArrayList<String> mDeflautData;// 默认的字段

	private int intent_type;
	private ArrayList<String> hotList;
	private MyApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_enlist_message_layout);
		messageList = (ArrayList<String>) getIntent().getSerializableExtra(
				"message_list");
		definedList = (ArrayList<String>) getIntent().getSerializableExtra(
				"definedList");
		mDeflautData = (ArrayList<String>) getIntent().getSerializableExtra(
				"mDefaultList");
		intent_type = getIntent().getIntExtra("intent_type", 0);

		app = (MyApp) getApplication();
		initFindView();
		getHotDataBindView();
		InitializeElseField();
		// A positive intent_type skips this step, because read() binds the custom labels after it
		// has rebuilt definedList.
		if (intent_type <= 0) {
			bindDefinedView();
		}
	}

	/**
	 * Adds one tappable label per custom field; tapping one opens the dialog in edit mode for that
	 * field.
	 */
	private void bindDefinedView() {
		String fieldName;
		for (int i = 0; i < definedList.size(); i++) {
			fieldName = definedList.get(i);
			View view = LayoutInflater.from(this).inflate(
					R.layout.else_flow_item, hot_flowlayout, false);
			final TextView else_text = (TextView) view
					.findViewById(R.id.else_text);
			else_text.setText(fieldName);
			else_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// use the current text, the field may have been renamed
					definedDialog(true, else_text.getText().toString(), else_text);
				}
			});
			defined_layout.addView(view);
		}
	}

	/**
	 * Starts the background request for the field list.
	 */
	private void getHotDataBindView() {
		new GetEventTask().execute();
	}

	/**
	 * Loads the stored field list from private storage, drops its first and last characters, and
	 * splits the rest on commas. For example, "[a,b,c]" gives a, b and c as checkbox fields. Any
	 * exception is printed and the method stops.
	 */
	public void read() {
		try {
			FileInputStream in = this.openFileInput("message.txt");
			byte[] buffer = new byte[1024];
			int restLength = 0;
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			while ((restLength = in.read(buffer)) != -1) {
				sb.write(buffer, 0, restLength);
			}
			in.close();
			if (sb.toString() != null) {
				String[] messages = sb.toString().substring(1,sb.toString().length()-1)
						.split(",");
				if (messages.length > 0) {
					hotList = new ArrayList<String>();
					Collections.addAll(hotList, messages);
					bindHotView(hotList);
					// Splits the incoming selection. Given hot fields [A,B] and messageList [A,
					// 班级, X]: hotList becomes [A], deflautData becomes [班级], X moves to
					// definedList, and messageList is rebuilt as [A, 班级], with hot fields first
					// and defaults after.
					if (intent_type > 0) {
						if (messageList.size() > 0) {
							hotList.retainAll(messageList);
							deflautData.retainAll(messageList);
							messageList.removeAll(hotList);
							messageList.removeAll(deflautData);
							definedList.addAll(messageList);
							messageList.clear();
							messageList.addAll(hotList);
							messageList.addAll(deflautData);
						}
						bindDefinedView();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites message.txt with the given text in private mode; a null string writes nothing,
	 * and errors are only printed.
	 */
	public void write(String str) {
		if (str == null) {
			return;
		}
		FileOutputStream out;
		try {
			out = this.openFileOutput("message.txt", MODE_PRIVATE);
			out.write(str.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one checkbox per field to hot_flowlayout; the list is passed only for inflation and is
	 * not attached there.
	 */
	private void bindHotView(ArrayList<String> hotList) {
		for (int i = 0; i < hotList.size(); i++) {
			final String fieldName = hotList.get(i);
			final View view = LayoutInflater.from(this).inflate(
					R.layout.hot_flow_item, hot_flowlayout, false);
			final CheckBox hot_box = (CheckBox) view.findViewById(R.id.hot_box);
			final ImageView hot_image = (ImageView) view
					.findViewById(R.id.hot_image);
			hot_box.setText(fieldName);
			hot_box.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hot_box.isChecked()) {
						messageList.add(fieldName);
						hotVisiblity(true, hot_box, hot_image);
					} else {
						if (messageList.contains(fieldName)) {
							messageList.remove(fieldName);
						}
						hotVisiblity(false, hot_box, hot_image);
					}
				}
			});
			// Ticks fields that are already selected, so an existing selection shows as checked.
			if (messageList.contains(fieldName)) {
				hotVisiblity(true, hot_box, hot_image);
			}
			hot_flowlayout.addView(view);
		}
	}

	/**
	 * Keeps the checkbox and its marker image in step: the image is shown when checked and hidden
	 * but still laid out when not.
	 */
	public void hotVisiblity(boolean status, CheckBox hot_box, ImageView image) {
		hot_box.setChecked(status);
		image.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
	}

	private void createDeflautElseData() {
		deflautData.clear();
		for (int i = 0; i < deflautDataStr.length; i++) {
			deflautData.add(deflautDataStr[i]);
		}
	}

	/**
	 * Puts the seven default fields at the front of defined_layout as checkboxes that behave like
	 * the selectable ones; custom labels are appended after them.
	 */
	private void InitializeElseField() {
		createDeflautElseData();
		String fieldName;
		for (int i = 0; i < deflautData.size(); i++) {
			fieldName = deflautData.get(i);
			final View view = LayoutInflater.from(this).inflate(
					R.layout.hot_flow_item, hot_flowlayout, false);
			final CheckBox hot_box = (CheckBox) view.findViewById(R.id.hot_box);
			final ImageView hot_image = (ImageView) view
					.findViewById(R.id.hot_image);
			hot_box.setText(fieldName);
			final String fieldStr = fieldName;
			hot_box.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hot_box.isChecked()) {
						messageList.add(fieldStr);
						hotVisiblity(true, hot_box, hot_image);
					} else {
						if (messageList.contains(fieldStr)) {
							messageList.remove(fieldStr);
						}
						hotVisiblity(false, hot_box, hot_image);
					}
				}
			});
			if (messageList.contains(fieldName)) {
				hotVisiblity(true, hot_box, hot_image);
			}
			defined_layout.addView(view);
		}
	}

	/**
	 * A single dialog serves both adding and editing: isEdtor fills in the current name and shows
	 * the delete button. In add mode fieldStr and else_text are null.
	 */
	private void definedDialog(boolean isEdtor, final String fieldStr,
			final TextView else_text) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.add_defined_field_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(linearLayout);
		final AlertDialog ad = builder.create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		final EditText dialog_editor = (EditText) ad
				.findViewById(R.id.dialog_editor);
		KeyBoardUtils.openKeybord(dialog_editor, this);
		if (isEdtor) {
			dialog_editor.setText(fieldStr);
		}
		// Asks for the soft keyboard to be shown so typing can start straight away.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(dialog_editor, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		TextView dialog_ok = (TextView) ad.findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String editor_string = dialog_editor.getText().toString()
						.trim();
				// A name is accepted only if, after trimming, it has 1 to 30 characters and does
				// not appear in the selectable, default, custom or required lists. Any other input
				// shows a toast and leaves the dialog open.
				if (editor_string.length() == 0) {
					Toast.makeText(AddEnlistMessageActivity.this, "自定义字段不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (editor_string.length() > 30) {
					Toast.makeText(AddEnlistMessageActivity.this,
							"自定义字段不能超过30个字", Toast.LENGTH_SHORT).show();
				} else if ((hotList != null && hotList.contains(editor_string))
						|| deflautData.contains(editor_string)
						|| definedList.contains(editor_string)
						|| isSameData(editor_string)) {
					Toast.makeText(AddEnlistMessageActivity.this, "不能存在相同的字段",
							Toast.LENGTH_SHORT).show();
				} else {
					imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(),
							0);
					ad.dismiss();
					if (isEdtor) {
						editorDefied(editor_string, fieldStr, else_text);
					} else {
						addDefinedView(editor_string);
					}
				}
			}
		});
		TextView dialog_cancel = (TextView) ad.findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				ad.dismiss();
			}
		});
		TextView dialog_delete = (TextView) ad.findViewById(R.id.dialog_delete);
		if (!isEdtor) {
			dialog_delete.setVisibility(View.GONE);
		}
		dialog_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				deleteDefinedData(fieldStr);
				ad.dismiss();
			}
		});

	}

	/**
	 * Returns true only when the name exactly matches one of the required fields.
	 */
	private boolean isSameData(String str) {
		for (int i = 0; i < mustData.length; i++) {
			if (mustData[i].equals(str))
				return true;
		}
		return false;
	}

	/**
	 * Replaces the old name at its position in definedList, so the list and the label order stay
	 * aligned.
	 */
	private void editorDefied(String editor_string, String fieldStr,
			TextView else_text) {
		int indexOf = definedList.indexOf(fieldStr);
		definedList.set(indexOf, editor_string);
		else_text.setText(editor_string);
	}

	private void addDefinedView(String editor_string) {
		definedList.add(editor_string);
		View view = LayoutInflater.from(this).inflate(R.layout.else_flow_item,
				hot_flowlayout, false);
		final TextView else_text = (TextView) view.findViewById(R.id.else_text);
		else_text.setText(editor_string);
		else_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// use the current text, the field may have been renamed
				definedDialog(true, else_text.getText().toString(), else_text);
			}
		});
		defined_layout.addView(view);
	}

	/**
	 * The label's child index is its list index plus the number of default checkboxes; for the
	 * second custom field (index 1) that is child 8.
	 */
	private void deleteDefinedData(String fieldStr) {
		int indexOf = definedList.indexOf(fieldStr);
		definedList.remove(indexOf);
		defined_layout.removeViewAt(indexOf + deflautDataStr.length);
	}

	private void initFindView() {
		back_btn = findViewById(R.id.back_btn);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("报名必填信息");
		text_confirm = (TextView) findViewById(R.id.text_confirm);
		text_confirm.setText(R.string.queren);
		defined_text = (TextView) findViewById(R.id.defined_text);
		defined_text.setOnClickListener(this);

		hot_flowlayout = (FlowLayout) findViewById(R.id.hot_flowlayout);
		defined_layout = (FlowLayout) findViewById(R.id.defined_layout);
		back_btn.setOnClickListener(this);
		text_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.defined_text:
			definedDialog(false, null, null);
			break;
		case R.id.back_btn:
			Intent intent = new Intent();
			intent.putExtra("definedList", definedList);
			setResult(BACK_MESSAGE_INTENT_RESULT, intent);
			finish();
			break;
		case R.id.text_confirm:
			Intent actvityIntent = new Intent();
			actvityIntent.putExtra("message_list", messageList);
			actvityIntent.putExtra("definedList", definedList);
			setResult(ADD_MESSAGE_INTENT_RESULT, actvityIntent);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * The hardware back key returns the same result as the on-screen back button; checking for
	 * zero repeats means a held key acts only once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("definedList", definedList);
			setResult(BACK_MESSAGE_INTENT_RESULT, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests the field list off the main thread.
	 */
	private class GetEventTask extends
			AsyncTask<Void, Void, EventFiledBean> {

		/**
		 * Any failure is logged and the task returns null.
		 */
		@Override
		protected EventFiledBean doInBackground(Void... params) {
			EventFiledBean msg = null;
			try {
				msg = app.Api.GetEventField();// 获取报名必填的信息
			} catch (Exception ex) {
				Log.v(BaseConfig.LogKey, ex.toString());
			}
			return msg;
		}

		@Override
		protected void onPostExecute(EventFiledBean r) {
			super.onPostExecute(r);
		}
	}
}

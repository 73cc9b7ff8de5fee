/*
 * Edits one field of a guest record, choosing an editor from an integer field type passed in the
 * launching intent: a text box, a date or date-time dialog, single or multiple choice rows, a
 * yes/no pair, or up to four cascading spinners. onCreate reads the intent and calls
 * selectViewByFieldType with false to build the editor, and the confirm label calls it again with
 * true to collect the value. Collected values go through result, which writes them onto
 * currentUser by reflection or into ExtraFields, then doOnlineSign starts AddNewJoinTask to save
 * them. On success the edited user is handed back with result code 1000 and the screen closes.
 */
package com.belredex.qiandao;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.EventUser;
import com.belredex.entry.ExtraObject;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.LinkOption;
import com.belredex.entry.ResultMessage;
import com.belredex.qiandao.utils.ModifyLogsUtils;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.NumberPickerUtils;
import com.belredex.utils.PublicMehod;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoomFieldEditActivity extends BaseActivity {

	private TextView imgBack;

	private EditText edit;
	/**
	 * Value as opened and never overwritten, so the modify logs can record it as the old value
	 * beside the new one.
	 */
	private String oldValue;
	/**
	 * Working value: starts from the intent, is replaced by a tapped single-choice option or the
	 * joined cascade text, and is read back when the editors are built.
	 */
	private String fieldValue;
	/**
	 * Selects the editor in selectViewByFieldType; it is -1 when the intent carries none, which
	 * falls to the default text branch.
	 */
	private int fieldType;
	/**
	 * Pipe-separated labels for the choice types, or a JSON list of LinkOption trees for type 160.
	 */
	private String fieldOptions;
	/**
	 * Name of the EventUser property being edited; result looks it up as a public field and
	 * otherwise uses it as a key in ExtraFields.
	 */
	private String FieldName;
	/**
	 * Optional JSON for ExtraObject; when it enables other options, one extra row labelled
	 * OtherOptionsDisplayName is added to the choice lists.
	 */
	private String extraObject;
	private LinearLayout conditionsLiear;
	private EventUser currentUser;
	/**
	 * Buttons of the rows currently shown, cleared whenever rows are rebuilt, so
	 * singleSelectionBox can untick every row except the tapped one.
	 */
	private List<Button> itemBox = new ArrayList<Button>();
	private ScrollView scllView;
	private MyApp app;
	/**
	 * Labels currently ticked in the multiple choice editor, in tick order; they are joined with
	 * "|" on confirm.
	 */
	List<String> optionsList;
	private TextView selectEventLabel;
	/**
	 * 0:是，1:否
	 */
	private int isPadSignIn;
	/**
	 * Holds the four cascading spinners and is shown only by the type 160 editor.
	 */
	private LinearLayout linkoptionsPannel;
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private Spinner spinner4;
	/**
	 * Stored cascade value split on " - ", one entry per level, used to preselect each spinner by
	 * option Value; it stays null when the field is empty.
	 */
	String[] fieldOptionsArray = null;
	/**
	 * Passed to ModifyLogsUtils together with joinModifyLogs when SIGN_MODE is 3.
	 */
	List<FieldModifyDetail> fieldsList = new ArrayList<FieldModifyDetail>();
	/**
	 * 当前用户变更记录
	 */
	JoinModifyLogs joinModifyLogs = new JoinModifyLogs();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field);
		conditionsLiear = (LinearLayout) findViewById(R.id.conditions_liear);
		scllView = (ScrollView) findViewById(R.id.scll_view);
		linkoptionsPannel = (LinearLayout) findViewById(R.id.linkoptions_pannel);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.spinner3);
		spinner4 = (Spinner) findViewById(R.id.spinner4);

		app = (MyApp) getApplication();
		// These extra keys are the contract with the launching screen; every save path writes into
		// currentUser, so it has to be supplied.
		fieldValue = getIntent().getStringExtra("field_value");
		oldValue = fieldValue;
		FieldName = getIntent().getStringExtra("FieldName");
		currentUser = (EventUser) getIntent().getSerializableExtra("currentUser");
		String title = getIntent().getStringExtra("field_key");
		fieldType = getIntent().getIntExtra("fieldType", -1);
		fieldOptions = getIntent().getStringExtra("fieldOptions");
		extraObject = getIntent().getStringExtra("extraObject");

		imgBack = (TextView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(title);
		edit = (EditText) findViewById(R.id.edit);
		if (!TextUtils.isEmpty(fieldValue)) {
			edit.setText(fieldValue);
		}
		selectEventLabel = (TextView) findViewById(R.id.selectEventLabel);
		// Builds the editor without saving; for types 4 and 110 this opens the picker dialog at
		// once, because that branch has no setup-only path.
		selectViewByFieldType(fieldType, false);
		selectEventLabel.setOnClickListener(this);

	}

	/**
	 * The back label closes without setting a result; the confirm label reruns the type dispatch
	 * with isQueding true, which collects and saves the value.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.selectEventLabel:
			selectViewByFieldType(fieldType, true);
			break;
		}
	}

	/**
	 * Reuses a dialog that is still showing and only resets whether an outside touch cancels it,
	 * so repeated calls do not stack dialogs.
	 */
	public void showProgressDialog(boolean isCanceledonclick, String value) {
		if (this != null) {
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = ProgressDialog.show(this, "", value);
			}
			mProgressDialog.setCanceledOnTouchOutside(isCanceledonclick);
		}
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public ProgressDialog mProgressDialog; // 进度条

	/**
	 * With isQueding false this builds or shows the editor for fieldType; with true it reads the
	 * entered value and saves it. Types not listed here behave like the plain text branch.
	 */
	private void selectViewByFieldType(final int fieldType, boolean isQueding) {
		switch (fieldType) {
			case 170:
				if (isQueding) {
					result(edit.getText().toString().trim());
				} else {
					edit.setVisibility(EditText.VISIBLE);
					conditionsLiear.setVisibility(View.GONE);
					scllView.setVisibility(ScrollView.GONE);
					linkoptionsPannel.setVisibility(View.GONE);
				}
				break;
			/**
			 * 日期
			 */
			case 110:
			/**
			 * 日期时间
			 */
			case 4:
				// Shared by date-only (110) and date-time (4); the time picker is hidden for 110
				// but is still read when building the stored value.
				final Dialog dialog = new Dialog(this, R.style.Dialog_time);
				View view1 = LayoutInflater.from(this).inflate(R.layout.data_time_dialog, null);
				final DatePicker data = (DatePicker) view1.findViewById(R.id.data);
				LinearLayout llDataPicker = (LinearLayout) data.getChildAt(0);
				final TimePicker time = (TimePicker) view1.findViewById(R.id.time);
				Button okBtn = (Button) view1.findViewById(R.id.ok_btn);
				NumberPickerUtils.resizePikcer(data);
				NumberPickerUtils.resizePikcer(time);
				time.setIs24HourView(true);
				if (fieldType == 110) {
					time.setVisibility(View.GONE);
				}else{
					time.setVisibility(View.VISIBLE);
				}
				view1.setMinimumWidth(900);
				dialog.setContentView(view1);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String time1 = null;
						if (fieldType == 110) {
							time1 = getDate(data);
						} else {
							time1 = getTime(data, time);
						}
						// The text box shows the display format while the stored and sent value
						// uses creatrTime's format; this path writes ExtraFields directly and
						// skips result, so no public field is set.
						edit.setText(time1);
						String creatrTime = creatrTime(data, time);

						try {
							currentUser.ExtraFields.put(FieldName, creatrTime);
							doOnlineSign(creatrTime);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			// Free-text types: the text box is shown and its trimmed text is saved unchanged.
			case 2:
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
				if (isQueding) {
					result(edit.getText().toString().trim());
				}else{
					edit.setVisibility(EditText.VISIBLE);
					conditionsLiear.setVisibility(View.GONE);
					scllView.setVisibility(ScrollView.GONE);
				}
				break;
			/**
			 * 单选
			 */
			case 0:
			// Tapping a row saves at once, so the confirm label is hidden for these types.
			case 11:
				caseSingleSelection(isQueding);
				break;
			/**
			 * 多选
			 */
			case 1:
				// Confirm joins the ticked labels in tick order with "|" and no trailing
				// separator, for example ticking B then A gives "B|A"; nothing ticked gives an
				// empty string.
				if (isQueding) {


					StringBuffer str = new StringBuffer();
					if (optionsList != null && optionsList.size() > 0) {
						for (int i = 0; i < optionsList.size(); i++) {
							if (i == optionsList.size() - 1) {
								str.append(optionsList.get(i));
							} else {
								str.append(optionsList.get(i));
								str.append("|");
							}

						}
					}
					result(str.append("").toString());
				} else {


					edit.setVisibility(EditText.GONE);
					conditionsLiear.setVisibility(ScrollView.VISIBLE);
					String[] fieldArr = fieldOptions.split("\\|");
					/**
					 * 当前用户的选项标签
					 */
					optionsList = new ArrayList<String>();
				
					// Previously saved labels start ticked; a saved label outside the fixed
					// options stays in the list so the other row can show it.
					if (!TextUtils.isEmpty(fieldValue)) {
						String[] split = fieldValue.split("\\|");
						for (String string : split) {
							optionsList.add(string);
						}
					}
					ArrayList<String> otherOptions = new ArrayList<String>();
					for (String str2 : fieldArr) {
						otherOptions.add(str2);
					}
					if (extraObject != null) {
						Gson gson = new Gson();
						ExtraObject fromJson = gson.fromJson(extraObject, ExtraObject.class);
						if (fromJson != null) {
							// Any saved label not among the fixed options replaces
							// OtherOptionsDisplayName, the last such label winning, and that name
							// is appended as one extra row.
							if (fromJson.IsOpenOtherOptions) {
								for (String string : optionsList) {
									if (!otherOptions.contains(string)) {
										fromJson.OtherOptionsDisplayName = string;
									}
								}
								otherOptions.add(fromJson.OtherOptionsDisplayName);
							}
						}
					}
					String[] fieldArra = otherOptions.toArray(new String[otherOptions.size()]);
					conditionsLiear.removeAllViews();
					itemBox.clear();
					// Each button carries its label as tag; tapping the button or its row toggles
					// the selected state, then doBoxData syncs the background and optionsList.
					for (int i = 0; i < fieldArra.length; i++) {
						if (fieldArra != null && fieldArra.length > 0) {
							View infaltView = LayoutInflater.from(this).inflate(R.layout.checbox_layout, null);
							final String fieldValue = fieldArra[i];
							TextView selectName = (TextView) infaltView.findViewById(R.id.slect_name);
							selectName.setText(fieldValue);
							final Button slectBtn = (Button) infaltView.findViewById(R.id.slect_btn);
							slectBtn.setTag(fieldValue);
							if (optionsList.contains(fieldValue)) {
								slectBtn.setSelected(true);
								slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
							}
							slectBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									slectBtn.setSelected(!slectBtn.isSelected());
									doBoxData(slectBtn);
								}
							});
							infaltView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									slectBtn.setSelected(!slectBtn.isSelected());
									doBoxData(slectBtn);
								}
							});
							itemBox.add(slectBtn);
							conditionsLiear.addView(infaltView);
						}
					}
				}
				break;
			/**
			 * 多级联动
			 */
			case 160:
				// A failure while parsing or building the options is reported as a toast instead
				// of closing the screen.
				try {
					switchMoreOptions(isQueding);
				} catch (Exception e) {
					Toast.makeText(this, "数据解析错误...", 0).show();
				}
				break;
			// Yes/no editor for boolean properties of EventUser.
			case 6:
				if (isQueding) {
					try {
						// The named property is set by reflection to a boolean: isPadSignIn 0
						// means yes (true) and 1 means no (false). Since the field starts at 0,
						// confirming with no row ticked stores true.
						Field field = currentUser.getClass().getField(FieldName);
						boolean value = isPadSignIn == 0 ? true : false;
						field.set(currentUser, value);
						// In SIGN_MODE 1 the change goes straight to the save task; otherwise it
						// is first written to the local database marked NeedUpLoad, and the task
						// runs only when that update reports no rows changed.
						if (app.SIGN_MODE == 1) {
							new AddNewJoinTask("" + value).execute();
						} else {
							List<EventUser> eventUsers = new ArrayList<EventUser>();
							currentUser.NeedUpLoad = true;
							eventUsers.add(currentUser);
							long result = MyApp.getInstance().Api.db.UpdateUserListV2(eventUsers);
							if (result > 0) {
								Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.putExtra("currentUser", currentUser);
								setResult(1000, intent);
								finish();
							} else {
								new AddNewJoinTask("" + value).execute();
							}
						}
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				} else {

					edit.setVisibility(EditText.GONE);
					conditionsLiear.setVisibility(ScrollView.VISIBLE);
					// Rows are built only for IsPaid and IsSignIn; for other names the list area
					// is shown empty.
					if (FieldName.equals("IsPaid") || FieldName.equals("IsSignIn")) {
						conditionsLiear.removeAllViews();
						itemBox.clear();
						for (int i = 0; i < 2; i++) {
							View infalt2 = LayoutInflater.from(this).inflate(R.layout.checbox_layout, null);
							TextView selectName = (TextView) infalt2.findViewById(R.id.slect_name);
							final Button slectBtn = (Button) infalt2.findViewById(R.id.slect_btn);
							slectBtn.setTag(i);
							if (i == 0) {
								selectName.setText("是");
								// The yes row starts ticked for 是 or the paid or signed-in
								// wording, the no row for 否 or their negatives; fieldValue is
								// dereferenced here, so the intent has to supply it for these
								// fields.
								slectBtn.setSelected(fieldValue.equals("是") || fieldValue.equals("已支付") || fieldValue.equals("已签到"));
								if (slectBtn.isSelected()) {
									isPadSignIn = 0;
									slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
								}
							} else {
								selectName.setText("否");
								slectBtn.setSelected(fieldValue.equals("否") || fieldValue.equals("未支付") || fieldValue.equals("未签到"));
								if (slectBtn.isSelected()) {
									slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
									isPadSignIn = 1;
								}
							}
							slectBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tag holds the row index, so tapping sets isPadSignIn to
									// 0 for yes or 1 for no before singleSelectionBox unticks the
									// other row.
									slectBtn.setSelected(true);
									isPadSignIn = (Integer) slectBtn.getTag();
									singleSelectionBox(slectBtn);
								}
							});
							itemBox.add(slectBtn);
							conditionsLiear.addView(infalt2);
						}
					}
				}
				break;
			case 50:
				// Only submits on confirm; the initial layout is left untouched
				if (isQueding) {
					result(edit.getText().toString().trim());
				}
				break;
			default:
				if (isQueding) {
					result(edit.getText().toString().trim());
				}else{
					edit.setVisibility(EditText.VISIBLE);
					conditionsLiear.setVisibility(View.GONE);
					scllView.setVisibility(ScrollView.GONE);
				}
				break;
		}
	}

	/**
	 * Year-month-day with the month padded to two digits but the day unpadded: month index 2 and
	 * day 5 give the year followed by "-03-5". DatePicker months count from zero, hence the +1.
	 */
	private String getDate(DatePicker datePicker) {
		StringBuffer sb = new StringBuffer();
		sb.append(datePicker.getYear()).append("-").append(datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1)).append("-").append(datePicker.getDayOfMonth());
		return sb.toString();
	}

	/**
	 * Same date format as getDate, then four spaces and a zero-padded 24-hour time, for example
	 * hour 9 and minute 3 give "09:03".
	 */
	private String getTime(DatePicker datePicker, TimePicker timePicker) {
		StringBuffer sb = new StringBuffer();
		sb.append(datePicker.getYear()).append("-").append(datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1)).append("-").append(datePicker.getDayOfMonth()).append("    ").append(timePicker.getCurrentHour() < 10 ? "0" + timePicker.getCurrentHour() : timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute() < 10 ? "0" + timePicker.getCurrentMinute() : timePicker.getCurrentMinute());
		return sb.toString();
	}

	private String creatrTime(DatePicker datePicker, TimePicker timePicker) {
		StringBuffer sb = new StringBuffer();
		// The time picker is read even for type 110, where it is hidden, so a date-only value
		// still carries the picker's current time. For example month index 6, day 5, 9:03 gives
		// "-07-05T09:03:00.000+08:00" after the year.
		sb.append(datePicker.getYear()).append("-").append(datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1)).append("-").append(datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth()).append("T").append(timePicker.getCurrentHour() < 10 ? "0" + timePicker.getCurrentHour() : timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute() < 10 ? "0" + timePicker.getCurrentMinute() : timePicker.getCurrentMinute()).append(":00.000+08:00");
		return sb.toString();

	}

	/**
	 * Saves currentUser while a progress dialog shows; value is the new field value as text, sent
	 * by the WLAN call and recorded in the modify logs.
	 */
	private class AddNewJoinTask extends AsyncTask<Integer, Void, ResultMessage> {

		private String value;

		public AddNewJoinTask(String string) {
			this.value = string;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(false, "正在编辑户...");
		}

		@Override
		protected ResultMessage doInBackground(Integer... params) {
			ResultMessage response;
			// WLAN mode sends only the field name and value for the current spot; other modes send
			// the whole user, with a modify log only in SIGN_MODE 3.
			if (app.isWlanMode) {
				response = MyApp.getInstance().wlanApi.editGuest(currentUser.JoinId, FieldName, app.CurrentSpotId, value);
			} else {
				if (app.SIGN_MODE == 3) {
					ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, currentUser, FieldName, oldValue, value);
					response = MyApp.getInstance().Api.editGuest(currentUser, DevicesUtils.getDeviceId(), joinModifyLogs);
				} else {
					response = MyApp.getInstance().Api.editGuest(currentUser, DevicesUtils.getDeviceId(), null);
				}
			}
			// Keeps the local version counter in step with the server's copy so the next edit is
			// sent against it.
			if (response.eventUser != null) {
				currentUser.__v = response.eventUser.__v;
			}
			// An error is returned to onPostExecute; otherwise the method ends returning null,
			// which onPostExecute treats as success.
			if (!TextUtils.isEmpty(response.error)) {
				return response;
			} else {
				// Outside SIGN_MODE 1, changing RealRoomNo also saves the same value for the other
				// users the local query finds sharing this user's VirtualRoomNo, each with a log
				// entry in SIGN_MODE 3.
				if (app.SIGN_MODE != 1) {
					String virtualRoomNo = currentUser.ExtraFields.get("VirtualRoomNo");
					if (FieldName.equals("RealRoomNo") && !TextUtils.isEmpty(virtualRoomNo)) {
						List<EventUser> sameVirtualRoomNoList = MyApp.getInstance().Api.db.querySameVirtualRoomNo(currentUser.JoinId, currentUser.EventId, virtualRoomNo, value);
						if (sameVirtualRoomNoList != null && !sameVirtualRoomNoList.isEmpty()) {
							for (EventUser sameVirtualRoomNoUser : sameVirtualRoomNoList) {
								if (app.SIGN_MODE == 3) {
									ModifyLogsUtils.buildNewLogs(joinModifyLogs, fieldsList, sameVirtualRoomNoUser, FieldName, oldValue, value);
									}
								MyApp.getInstance().Api.editGuest(sameVirtualRoomNoUser, DevicesUtils.getDeviceId(), joinModifyLogs); 
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultMessage response) {
			super.onPostExecute(response);
			closeProgressDialog();
			// Code -1 shows the error in a dialog; dismissing it reloads the user from the local
			// database by event and uuid and returns that copy instead of the edited one.
			if (response != null && response.Code == -1) {

				PublicMehod.showMsgDialog(RoomFieldEditActivity.this, response.error, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventUser eventUser = app.Api.db.getEventUserByUuId(currentUser.EventId, currentUser.uuid);
						Intent intent = new Intent();
						intent.putExtra("currentUser", eventUser);
						setResult(1000, intent);
						finish();
					}
				});
				return;
			}
			// Other errors only show a toast and keep the screen open, so the user can change the
			// value and confirm again.
			if (response != null && !TextUtils.isEmpty(response.error)) {
				Toast.makeText(RoomFieldEditActivity.this, response.error, 0).show();
				return;
			}
			Toast.makeText(RoomFieldEditActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("currentUser", currentUser);
			setResult(1000, intent);
			finish();
		}
	}

	/**
	 * Inserts a "--请选择--" placeholder at index 0 of this list and, recursively, of every child
	 * list whose parent has IsContainChildren, so position 0 in any spinner means nothing chosen.
	 * The list is changed in place.
	 */
	private void buildOptionsData(List<LinkOption> options) {
		LinkOption linkOption = new LinkOption();
		linkOption.Level = 1;
		linkOption.IsContainChildren = false;
		linkOption.Value = "--请选择--";
		linkOption.Name = "--请选择--";
		linkOption.IsSelected = false;
		options.add(0, linkOption);
		for (int i = 0; i < options.size(); i++) {
			LinkOption linkOption2 = options.get(i);
			List<LinkOption> children = options.get(i).Children;
			if (linkOption2.IsContainChildren && !children.isEmpty() && children != null) {
				buildOptionsData(children);
			}
		}
	}

	/**
	 * 多级联动
	 */
	public void switchMoreOptions(boolean isQueding) throws RuntimeException {
		// Confirm walks the spinners in level order; a visible spinner left on position 0 shows a
		// toast and returns without saving. Chosen items are joined with " - ", for example levels
		// A and B give "A - B".
		if (isQueding) {
			StringBuffer value = new StringBuffer();
			if (spinner1.getVisibility() == View.VISIBLE) {
				int selectedItemPosition = spinner1.getSelectedItemPosition();
				if (selectedItemPosition == 0) {
					Toast.makeText(RoomFieldEditActivity.this, "选项不能为空，必填", 0).show();
					return;
				}
				value.append(spinner1.getSelectedItem());
			}
			if (spinner2.getVisibility() == View.VISIBLE) {
				if (spinner2.getSelectedItemPosition() == 0) {
					Toast.makeText(RoomFieldEditActivity.this, "选项不能为空，必填", 0).show();
					return;
				}
				value.append(" - ");
				value.append(spinner2.getSelectedItem());
			}
			if (spinner3.getVisibility() == View.VISIBLE) {
				if (spinner3.getSelectedItemPosition() == 0) {
					Toast.makeText(RoomFieldEditActivity.this, "选项不能为空，必填", 0).show();
					return;
				}
				value.append(" - ");
				value.append(spinner3.getSelectedItem());
			}
			if (spinner4.getVisibility() == View.VISIBLE) {
				if (spinner4.getSelectedItemPosition() == 0) {
					Toast.makeText(RoomFieldEditActivity.this, "选项不能为空，必填", 0).show();
					return;
				}
				value.append(" - ");
				value.append(spinner4.getSelectedItem());
			}
			fieldValue = value.toString();
			result(fieldValue);
		} else {
			edit.setVisibility(EditText.GONE);

			conditionsLiear.setVisibility(ScrollView.GONE);

			linkoptionsPannel.setVisibility(View.VISIBLE);

			// Splits the saved value with the same separator used on confirm, for example "A - B"
			// gives the entries A and B for levels one and two.
			if (!TextUtils.isEmpty(fieldValue)) {
				fieldOptionsArray = fieldValue.split(" - ");
				Log.d("123", "fieldOptions = " + Arrays.toString(fieldOptionsArray));
			}
			
			// Empty-string and null Children entries are removed from the JSON text before
			// parsing, so Gson never has to read them as a list.
			if (fieldOptions != null && fieldOptions.contains(",\"Children\":\"\"")) {
				fieldOptions = fieldOptions.replace(",\"Children\":\"\"", "");
			}
			if (fieldOptions != null && fieldOptions.contains(",\"Children\":null")) {
				fieldOptions = fieldOptions.replace(",\"Children\":null", "");
			}
			Type type = new TypeToken<List<LinkOption>>() {
			}.getType();
			List<LinkOption> options = new Gson().fromJson(fieldOptions, type);
			buildOptionsData(options);
			int defaultSelect1 = 0;
			// Preselects the level-one option whose Value equals the saved first entry, or else
			// one marked IsSelected; the last match wins and 0, the placeholder, stays when none
			// matches. Indices count the placeholder, so they line up with the adapter.
			for (int i = 0; i < options.size(); i++) {
				LinkOption linkOption = options.get(i);
				if (fieldOptionsArray != null && fieldOptionsArray.length > 0) {
					String option1 = fieldOptionsArray[0];
					if (linkOption.Value.equals(option1)) {
						defaultSelect1 = i;
					}
				} else {
					if(linkOption.IsSelected){
						defaultSelect1 = i;
					}
				}
			}
			ArrayAdapter<LinkOption> arrayAdapter = new ArrayAdapter<LinkOption>(RoomFieldEditActivity.this, android.R.layout.simple_spinner_item, options);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner1.setAdapter(arrayAdapter);
			spinner1.setSelection(defaultSelect1);
			// Selecting an item here fills and shows the next spinner, whose own listener then
			// fills the one after it, so the chain runs down to level four.
			spinner1.setOnItemSelectedListener(new Spinner1SelectedListener(options));
		}
	}

	/**
	 * Level-one listener: shows spinner2 with the chosen option's children, or hides spinners two
	 * to four when there are none, so hidden levels are skipped on confirm.
	 */
	class Spinner1SelectedListener implements AdapterView.OnItemSelectedListener {

		private List<LinkOption> datas;

		public Spinner1SelectedListener(List<LinkOption> datas) {
			this.datas = datas;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			LinkOption linkOption = datas.get(position);
			Log.d("123", "------->>linkOption.IsContainChildren = " + linkOption.IsContainChildren);
			if (linkOption != null && linkOption.IsContainChildren) {
				spinner2.setVisibility(View.VISIBLE);
				int defaultSelect2 = 0;
				// Same preselection rule as level one, using the saved second entry; because child
				// lists also got a placeholder at 0, an unmatched level lands on it and has to be
				// changed before confirm succeeds.
				for (int i = 0; i < linkOption.Children.size(); i++) {
					LinkOption cl = linkOption.Children.get(i);
					if (fieldOptionsArray != null && fieldOptionsArray.length > 1) {
						String option2 = fieldOptionsArray[1];
						if (cl.Value.equals(option2)) {
							defaultSelect2 = i;
						}
					} else {
						if(cl.IsSelected){
							defaultSelect2 = i;
						}
					}
				}
				ArrayAdapter<LinkOption> adapter2 = new ArrayAdapter<LinkOption>(RoomFieldEditActivity.this, android.R.layout.simple_spinner_item, linkOption.Children);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner2.setAdapter(adapter2);
				spinner2.setSelection(defaultSelect2);
				spinner2.setOnItemSelectedListener(new Spinner2SelectedListener(linkOption.Children));
			} else {
				spinner2.setVisibility(View.GONE);
				spinner3.setVisibility(View.GONE);
				spinner4.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Level-two counterpart of Spinner1SelectedListener, filling spinner3 or hiding levels three
	 * and four when the choice has no children.
	 */
	class Spinner2SelectedListener implements AdapterView.OnItemSelectedListener {

		private List<LinkOption> datas;

		public Spinner2SelectedListener(List<LinkOption> datas) {
			this.datas = datas;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			LinkOption linkOption = datas.get(position);
			if (linkOption != null && linkOption.IsContainChildren) {
				spinner3.setVisibility(View.VISIBLE);
				int defaultSelect3 = 0;
				for (int i = 0; i < linkOption.Children.size(); i++) {
					LinkOption cl = linkOption.Children.get(i);
					if (fieldOptionsArray != null && fieldOptionsArray.length > 2) {
						String option3 = fieldOptionsArray[2];
						if (cl.Value.equals(option3)) {
							defaultSelect3 = i;
						}
					} else {
						if(cl.IsSelected){
							defaultSelect3 = i;
						}
					}
				}
				ArrayAdapter<LinkOption> adapter3 = new ArrayAdapter<LinkOption>(RoomFieldEditActivity.this, android.R.layout.simple_spinner_item, linkOption.Children);
				adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner3.setAdapter(adapter3);
				spinner3.setSelection(defaultSelect3);
				spinner3.setOnItemSelectedListener(new Spinner3SelectedListener(linkOption.Children));
			} else {
				spinner3.setVisibility(View.GONE);
				spinner4.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Last listener in the chain: fills spinner4 without attaching a listener, since there is no
	 * fifth level.
	 */
	class Spinner3SelectedListener implements AdapterView.OnItemSelectedListener {

		private List<LinkOption> datas;

		public Spinner3SelectedListener(List<LinkOption> datas) {
			this.datas = datas;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			LinkOption linkOption = datas.get(position);
			if (linkOption != null && linkOption.IsContainChildren) {
				spinner4.setVisibility(View.VISIBLE);
				int defaultSelect4 = 0;
				for (int i = 0; i < linkOption.Children.size(); i++) {
					LinkOption cl = linkOption.Children.get(i);
					// Unlike the earlier levels, the saved value is used here only when it has
					// exactly four entries.
					if (fieldOptionsArray != null && fieldOptionsArray.length == 4) {
						String option4 = fieldOptionsArray[3];
						if (cl.Value.equals(option4)) {
							defaultSelect4 = i;
						}
					} else {
						if(cl.IsSelected){
							defaultSelect4 = i;
						}
					}
				}
				ArrayAdapter<LinkOption> adapter4 = new ArrayAdapter<LinkOption>(RoomFieldEditActivity.this, android.R.layout.simple_spinner_item, linkOption.Children);
				adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner4.setAdapter(adapter4);
				spinner4.setSelection(defaultSelect4);
			} else {
				spinner4.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Confirm resubmits the current fieldValue; setup hides the confirm label because tapping a
	 * row saves immediately.
	 */
	private void caseSingleSelection(boolean isQueding) {
		if (isQueding) {
			result(fieldValue);
		} else {
			selectEventLabel.setVisibility(View.GONE);
			edit.setVisibility(EditText.GONE);
			conditionsLiear.setVisibility(ScrollView.VISIBLE);
			String[] fieldArr = fieldOptions.split("\\|");
			ArrayList<String> otherOptions = new ArrayList<String>();
			for (String str : fieldArr) {
				otherOptions.add(str);
			}
			if (extraObject != null) {
				Gson gson = new Gson();
				ExtraObject fromJson = gson.fromJson(extraObject, ExtraObject.class);
				if (fromJson != null) {
					if (fromJson.IsOpenOtherOptions) {
						// With other options enabled, a saved value not among the fixed labels
						// becomes the other row's label, so the custom answer is shown and marked.
						if (!TextUtils.isEmpty(fieldValue) && !otherOptions.contains(fieldValue)) {
							fromJson.OtherOptionsDisplayName = fieldValue;
						}
						otherOptions.add(fromJson.OtherOptionsDisplayName);
					}
				}
			}
			String[] fieldArra = otherOptions.toArray(new String[otherOptions.size()]);
			conditionsLiear.removeAllViews();
			itemBox.clear();
			for (int i = 0; i < fieldArra.length; i++) {
				if (fieldArra != null && fieldArra.length > 0) {
					View infaltView = LayoutInflater.from(this).inflate(R.layout.checbox_layout, null);
					final String str = fieldArra[i];
					TextView selectName = (TextView) infaltView.findViewById(R.id.slect_name);
					selectName.setText(str);
					final Button slectBtn = (Button) infaltView.findViewById(R.id.slect_btn);
					slectBtn.setTag(str);
					
					// Only the background marks the saved option; the button's selected state
					// stays false until a tap.
					if (str.equals(fieldValue)) {
						slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
					}
					slectBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							slectBtn.setSelected(true);
							// The tag is the row's label, so the saved value is exactly the
							// displayed text.
							fieldValue = (String) slectBtn.getTag();
							singleSelectionBox(slectBtn);
							result(fieldValue);
						}
					});
					infaltView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							slectBtn.setSelected(true);
							fieldValue = (String) slectBtn.getTag();
							singleSelectionBox(slectBtn);
							result(fieldValue);
						}
					});
					itemBox.add(slectBtn);
					conditionsLiear.addView(infaltView);
				}
			}
		}
	}

	/**
	 * Keeps optionsList in step with the toggle: ticking appends the label, unticking removes one
	 * matching entry.
	 */
	private void doBoxData(Button box) {
		if (box.isSelected()) {
			box.setBackgroundResource(R.drawable.all_checkbox_sel);
			optionsList.add((String) box.getTag());
		} else {
			box.setBackgroundResource(R.drawable.all_checkbox);
			optionsList.remove((String) box.getTag());
		}
	}

	/**
	 * Identity comparison against itemBox ticks the tapped button and unticks all others, giving
	 * radio-button behaviour.
	 */
	private void singleSelectionBox(Button box) {
		for (int i = 0; i < itemBox.size(); i++) {
			Button button = itemBox.get(i);
			if (box == button) {
				button.setSelected(true);
				button.setBackgroundResource(R.drawable.all_checkbox_sel);
			} else {
				button.setSelected(false);
				button.setBackgroundResource(R.drawable.all_checkbox);
			}
		}
	}

	/**
	 * Hotel always goes into ExtraFields; other names are set on a public field of the same name,
	 * and names with no such field fall back to ExtraFields. The save task starts after either
	 * path, including after an access failure.
	 */
	private void result(String value) {
		try {
			if ("Hotel".equals(FieldName)) {
				currentUser.ExtraFields.put(FieldName, value);
			} else {
				Field field = currentUser.getClass().getField(FieldName);
				field.set(currentUser, value);
			}
		} catch (NoSuchFieldException e) {
			currentUser.ExtraFields.put(FieldName, value);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		doOnlineSign(value);
	}

	/**
	 * Starts AddNewJoinTask with the value; the task itself picks the WLAN or API route from the
	 * app's mode flags.
	 */
	private void doOnlineSign(String value) {
		int selectSignMode = app.SIGN_MODE;
		new AddNewJoinTask(value).execute();

	}
}

/*
 * Shows a bottom popup with date wheels and passes the chosen date to a listener. The constructor
 * inflates the layout, sets up the PopupWindow, builds SignLogWheelMain on the same view and wires
 * the cancel and OK buttons. show anchors the popup to the bottom of a given root view. OK
 * dismisses the popup, splits the wheel text into year, month and day, and later reports them, so
 * setOnClickOkListener must be called before the user can press OK.
 */
package com.belredex.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.belredex.qiandao.R;
import com.belredex.view.WheelView;

import java.util.Calendar;
import java.util.List;

/**
 * 
 * @ClassName: PopSignLogTimeHelper
 * @Description: 日期选择器,签到签到详情
 * 
 */
public class PopSignLogTimeHelper {
	private Context context;
	private PopupWindow pop;
	private View view;
	/**
	 * These hold the last confirmed date and are read by the delayed callback, so a second OK
	 * within 500 ms overwrites them before the first callback runs.
	 */
	private String year, month, day;
	private WheelView wv_year, wv_month, wv_day, wv_hours;
	private List<String> listYear;
	private List<String> listDay;
	private List<String> listMonth;
	private OnClickOkListener onClickOkListener;
	private SignLogWheelMain wheelMain;

	public PopSignLogTimeHelper(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.timepicker_signlog, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		initPop();
		initView();
	}

	private void initPop() {
		pop.setAnimationStyle(android.R.style.Animation_InputMethod);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// An empty background drawable together with outside-touchable lets a touch outside the
		// popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initView() {
		View btnCancel = view.findViewById(R.id.time_cancel);
		View btnOk = view.findViewById(R.id.time_work_ok);
		// The wheels open on today's date.
		Calendar c = Calendar.getInstance();
		wheelMain = new SignLogWheelMain(view);
		// Calendar.MONTH is zero-based and is passed unchanged, so January reaches
		// SignLogWheelMain as 0.
		wheelMain.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY));

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Only the text before the first space is used, and it must hold three
				// dash-separated parts: a value shaped like Y-M-D H yields Y, M and D, and the
				// hour is dropped.
				String[] date = wheelMain.getTime().split(" ")[0].split("-");
				year = date[0];
				month = date[1];
				day = date[2];
				// The OK callback runs 500 ms after dismiss, on the looper of the thread that
				// handled the click. The result is formatted "year-month-day" from the wheels.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onClickOkListener.onClickOk(year + "-" + month + "-"
								+ day);
					}
				}, 500);
			}
		});
	}

	public void show(View rootView) {
		pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		pop.setOnDismissListener(listener);
	}

	public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
		this.onClickOkListener = onClickOkListener;
	}

	public static interface OnClickOkListener {
		public void onClickOk(String time);
	}

}

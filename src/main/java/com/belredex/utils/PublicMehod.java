/*
 * Groups UI helpers: keyboard hiding, dp/px conversion, current-time strings, checks for phone
 * number, email and digit formats, starting and stopping a frame animation on an ImageView, and
 * several prompt dialogs. HideKeyBoard, hideSoftKeyboard and dialogBack are instance methods but
 * read a static context that each constructor call overwrites, so every instance uses the most
 * recently passed context. The static dialog helpers take their own context, return silently when
 * it is null, and build the app's AlertDialog with a message and one or two buttons.
 */
package com.belredex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.belredex.qiandao.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: PublicMehod
 * @Description:（公用方法）
 */
@SuppressLint("SimpleDateFormat") public class PublicMehod {

	public PublicMehod(Context context) {
		this.context = context;
	}

	/**
	 * Static, so each construction replaces the context seen by all instances; it stays null until
	 * a constructor has run.
	 */
	private static Context context;

	// 隐藏键盘
	public void HideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// An Activity can hide the keyboard through its decor view's window token; any other
		// context can only toggle the soft input, which shows the keyboard if it was hidden.
		if (context instanceof Activity) {
			imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 隐藏键盘
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Casts the context to Activity without a check, so it must be one; nothing happens when
		// the window mode equals SOFT_INPUT_STATE_HIDDEN or no view has focus.
		if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (((Activity) context).getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;// 密度
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String NewTime() {
		// A new formatter is created on each call, so callers never share SimpleDateFormat state;
		// the device's default time zone applies.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	public static String NewApplyManagerTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way: 10 px at density 1.5 gives 6.67 + 0.5, truncated to 7.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 判断是否为手机号.
	 */

	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits, starting with 1 and followed by 3, 4, 5, 7 or 8; matches()
		// needs the whole string, so spaces or a country prefix fail.
		Pattern p = Pattern.compile("[1][34578]\\d{9}");// (13/14/15/17/8[0-9])//
		if (!p.matcher(mobiles).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 检测邮箱
	 */

	public boolean isEmail(String str) {
		// Local part of letters, digits, underscore, dash or dot; domain either dotted labels or a
		// bracketed numeric address, ending in 2 to 4 letters or 1 to 3 digits.
		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public boolean isNumeric(String str) {
		// The * quantifier lets the empty string count as numeric; only ASCII digits pass, so a
		// sign or decimal point fails.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (!pattern.matcher(str).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 启动Loading
	 * 
	 */
	public static void start(ImageView loadingImageView) {
		if (loadingImageView != null) {
			loadingImageView.setVisibility(View.VISIBLE);
			// The cast requires the image's drawable to be an AnimationDrawable; stopping a
			// running animation first makes start begin again from the first frame.
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			if (animationDrawable != null) {
				animationDrawable.start();
			}
		}
	}

	/**
	 * 停止Loading
	 * 
	 */
	public static void stop(ImageView loadingImageView) {
		if (loadingImageView != null) {
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
			// The view is hidden only when the animation was running, so stopping a loader that is
			// not animating leaves it visible.
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
				loadingImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 提示框;
	 */
	public void dialogBack(String msg, String btnType1, String btnType2, Activity acy) {
		// The dialog uses the shared static context rather than acy; acy is only finished by the
		// positive button, and the negative button just dismisses.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(btnType1, (dialog, which) -> {
            dialog.dismiss();
            acy.finish();
        });

		builder.setNegativeButton(btnType2, (dialog, which) -> dialog.dismiss());

		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 自定义dialog展示， 没有权限提示
	 * 
	 * @param context
	 */
	public static void showPermissionDialog(Context context) {
		if (context == null) {
			return;
		}

		com.belredex.view.AlertDialog dialog = new com.belredex.view.AlertDialog(context).builder();
		dialog.setMsg(R.string.not_permission_msg);
		// The confirm listener has an empty body, so the button adds no action of its own.
		dialog.setPositiveButton(context.getString(R.string.queren), new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		dialog.show();
	}

	/**
	 * 自定义dialog展示，自定义提示语
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showMsgDialog(Context context, String msg) {
		if (context == null) {
			return;
		}

		com.belredex.view.AlertDialog dialog = new com.belredex.view.AlertDialog(context).builder();
		dialog.setMsg(msg);
		dialog.setPositiveButton(context.getString(R.string.queren), new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		dialog.show();
	}

	/**
	 * 自定义dialog展示，自定义提示语
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showMsgDialog(Context context, String msg, final OnClickListener listener) {
		if (context == null) {
			return;
		}

		com.belredex.view.AlertDialog dialog = new com.belredex.view.AlertDialog(context).builder();
		dialog.setMsg(msg);
		dialog.setPositiveButton(context.getString(R.string.queren), new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's listener is optional; null means the button adds no extra action.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});

		dialog.show();
	}

	/**
	 * 自定义dialog展示，自定义提示语
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showMsgDialog(Context context, String msg, final OnClickListener left, final OnClickListener right) {
		if (context == null) {
			return;
		}

		com.belredex.view.AlertDialog dialog = new com.belredex.view.AlertDialog(context).builder();
		// The positive slot gets the value_no text and the left listener, and the negative slot
		// gets value_yes and the right listener, so callers match their callbacks by side.
		dialog.setMsg(msg).setPositiveButton(context.getString(R.string.value_no), new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (left != null) {
					left.onClick(v);
				}
			}
		}).setNegativeButton(context.getString(R.string.value_yes), new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (right != null) {
					right.onClick(v);
				}
			}
		}).show();
	}

	/**
	 * 自定义dialog展示，自定义提示语
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showMsgDialog(Context context, String msg, String textLeft, String textRight, final OnClickListener left, final OnClickListener right) {
		if (context == null) {
			return;
		}

		com.belredex.view.AlertDialog dialog = new com.belredex.view.AlertDialog(context).builder();
		// Same layout as above, with the caller supplying both button texts.
		dialog.setMsg(msg).setPositiveButton(textLeft, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (left != null) {
					left.onClick(v);
				}
			}
		}).setNegativeButton(textRight, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (right != null) {
					right.onClick(v);
				}
			}
		}).show();
	}

	/**
	 * 自定义dialog展示， 提示字段不可修改
	 * 
	 * @param context
	 */
	public static void showFieldDialog(Context context) {
		if (context == null) {
			return;
		}

		com.belredex.view.AlertDialog dialog = new com.belredex.view.AlertDialog(context).builder();
		dialog.setMsg(R.string.not_edit_field_msg);
		dialog.setPositiveButton(context.getString(R.string.queren), new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		dialog.show();
	}

	/**
	 * 推送联系人同步时提示
	 * 
	 * @param context
	 * @param listener
	 *            确认点击回调
	 */
	public static void showSyncDialog(Context context, OnClickListener listener) {
		if (context == null) {
			return;
		}

		com.belredex.view.AlertDialog dialog = new com.belredex.view.AlertDialog(context).builder();
		// Unlike the other helpers, this one turns cancelling off and passes the caller's listener
		// straight to the button.
		dialog.setCancelable(false);
		dialog.setMsg(R.string.sync_msg);
		dialog.setPositiveButton(context.getString(R.string.queren), listener);

		dialog.show();
	}
}

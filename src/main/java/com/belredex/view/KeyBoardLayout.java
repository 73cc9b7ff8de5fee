/*
 * Guesses whether the soft keyboard is showing by comparing heights during each measure pass, then
 * notifies a listener. It fires on every onMeasure call, so onShown or onHidden may arrive many
 * times in a row.
 */
package com.belredex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * 检测键盘变化
 */
public class KeyBoardLayout extends RelativeLayout {

	private OnSoftKeyboardListener onSoftKeyboardListener;

	public KeyBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyBoardLayout(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (onSoftKeyboardListener != null) {
			int oldSize = MeasureSpec.getSize(heightMeasureSpec);
			int newSize = getMeasuredHeight();
			Log.e("1345", "-----NEW  " + oldSize + "  " + newSize);
			// onShown fires when the last measured height exceeds the height now offered, e.g.
			// 1800 against a 1100 spec. On the first pass the measured height is still 0, so
			// onHidden fires.
			if (newSize > oldSize) { // 可用高度变小,表示显示
				onSoftKeyboardListener.onShown();
			} else { // 可用高度未变小,表示隐藏
				onSoftKeyboardListener.onHidden();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
		this.onSoftKeyboardListener = onSoftKeyboardListener;
	}

	public interface OnSoftKeyboardListener {

		public abstract void onShown();

		public abstract void onHidden();

	}
}

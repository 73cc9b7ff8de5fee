/*
 * Finds the NumberPicker widgets inside a picker layout and gives each a fixed 150-pixel width
 * with a 10-pixel left margin. resizePikcer collects the pickers through findNumberPicker, which
 * scans direct children and descends only into LinearLayout children, and then resizes each one.
 */
package com.belredex.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: NumberPickerUtils
 * @Description: 日期选择器大小设置
 * 
 */
public class NumberPickerUtils {
	public static void resizePikcer(FrameLayout tp) {
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np);
		}
	}

	/**
	 * 得到viewGroup里面的numberpicker组件
	 * 
	 * @param viewGroup
	 * @return
	 */
	public static List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					// The first nested LinearLayout that holds any picker ends the search, and its
					// list replaces whatever this level had collected so far.
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	public static void resizeNumberPicker(NumberPicker np) {
		// Both values are raw pixels, not dp, so the on-screen width changes with screen density;
		// the new params replace the picker's existing ones.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 0, 0);
		np.setLayoutParams(params);
	}
}

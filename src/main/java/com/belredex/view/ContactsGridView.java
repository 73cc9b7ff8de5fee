/*
 * Extends GridView so that lifting a finger over empty grid space, where no item sits, can be
 * reported to a listener. With no listener set, touches take the normal GridView path. With one
 * set, the grid still handles that lift first, and the listener's boolean becomes the return
 * value.
 */
package com.belredex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

public class ContactsGridView extends GridView {

	/**
	 * Null until the setter is called, and null turns off the empty-space handling in
	 * onTouchEvent.
	 */
	OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	public ContactsGridView(Context context) {
		super(context);
	}

	public ContactsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContactsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(mTouchInvalidPosListener == null){
			return super.onTouchEvent(ev);
		}
		if (!isEnabled()) {
			// A disabled view that is clickable still consumes the touch
			// events, it just doesn't respond to them.
			return isClickable() || isLongClickable();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (pointToPosition((int) ev.getX(), (int) ev.getY()) == AdapterView.INVALID_POSITION) {
				// 让GridView接受到这次事件
				super.onTouchEvent(ev);
				// 然后再去处理自己的事情
				return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
			}
		}
		return super.onTouchEvent(ev);
	}

}

package com.belredex.view;

/**
 * Told by ContactsGridView when a finger is lifted where there is no item.
 */
public interface OnTouchInvalidPositionListener {
    /**
     * @param motionEvent the masked action of the event (MotionEvent.ACTION_UP)
     * @return true if the event is consumed
     */
    boolean onTouchInvalidPosition(int motionEvent);
}

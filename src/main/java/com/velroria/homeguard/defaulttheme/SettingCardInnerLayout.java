/*
 * Passes every touch to a GestureDetector and reports a quick rightward fling to a single
 * SwipeListener. SettingCardLayout attaches one to each card's inner area.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SettingCardInnerLayout extends LinearLayout implements GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector;
	SwipeListener listener;

	public interface SwipeListener {
		void onSwipe();
	}

	public SettingCardInnerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, so later move and up events reach the detector and a
		// fling can be recognized.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float minVelocity = 100.0F;
		float minXDistance = 30.0F;

		// a fast fling to the right notifies the listener
		if (Math.abs(velocityX) > minVelocity) {
			if ((e2.getX() - e1.getX()) > minXDistance) {
				if (listener != null) {
					listener.onSwipe();
				}
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public void setSwipeListener(SwipeListener listener) {
		// Only the first listener is kept, and later calls are ignored.
		if (this.listener == null) {
			this.listener = listener;
		}
	}

}

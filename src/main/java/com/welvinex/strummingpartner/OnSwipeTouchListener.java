/*
 * Feeds every touch on the view to a GestureDetector and turns a fling into a call to one of four
 * empty hooks that subclasses override. The axis with the larger travel picks the direction, and a
 * fling under 100 pixels of travel or 100 pixels a second on that axis calls no hook and returns
 * false.
 */
package com.welvinex.strummingpartner;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling across the view into onSwipeLeft, onSwipeRight, onSwipeTop or onSwipeBottom, by
 * its main direction.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true; // so that the rest of the gesture comes here
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null)
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// Example: a travel of -200 across and 50 down is horizontal, and if fast enough it
			// passes both thresholds and calls onSwipeLeft.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
					return false;
				if (diffX > 0)
					onSwipeRight();
				else
					onSwipeLeft();
			} else {
				if (Math.abs(diffY) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY)
					return false;
				if (diffY > 0)
					onSwipeBottom();
				else
					onSwipeTop();
			}
			return true;
		}
	});

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}
}

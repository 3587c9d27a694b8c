package org.tormetec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Extension for one-view flipper. It supports flip animation while swiping in both directions
 * 
 */
public class SwipeOneViewFlipper extends OneViewFlipper {

	private GestureDetector detector;
	private View.OnTouchListener listener;

	public SwipeOneViewFlipper(final Context context) {
		super(context);
		this.init(context);
	}

	public SwipeOneViewFlipper(final Context context, final AttributeSet params) {
		super(context, params);
		this.init(context);
	}

	/**
	 * Initializes variables
	 * 
	 * @param context
	 *            context
	 */
	private void init(final Context context) {
		this.detector = new GestureDetector(context, new SwipeGestureListener());
		this.listener = new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				return SwipeOneViewFlipper.this.detector.onTouchEvent(event);
			}
		};
	}

	/**
	 * @return Touch listener which provides swipe detection capabilities
	 */
	public View.OnTouchListener getOnTouchListener() {
		return this.listener;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Touch-down is taken, so the rest of a swipe that no child takes comes here too
		return this.detector.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
	}

	/**
	 * Gesture listener that flips views on horizontal swipes in both directions
	 */
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			boolean result = false;
			// Flings are ignored when there are no children or when either event is null.
			if (SwipeOneViewFlipper.this.getChildCount() != 0) {
				if (e1 != null && e2 != null) {
					// Rejects flings that drift more than 250 px vertically.
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
						return false;
					}
					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// A leftward move of over 120 px, faster than 200 px/s either way, shows
						// the next page.
						SwipeOneViewFlipper.this.showNext();
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// A rightward move within the same limits shows the previous page.
						SwipeOneViewFlipper.this.showPrevious();
					}
					// The returned value comes from the base listener, not from whether a flip
					// happened.
					result = super.onFling(e1, e2, velocityX, velocityY);
				}
			}
			return result;
		}
	}
}

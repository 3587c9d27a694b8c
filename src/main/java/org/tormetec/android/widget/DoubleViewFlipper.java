/*
 * A ViewFlipper that picks its in and out animations by direction. Every flip first installs the
 * pair for its direction and then delegates to the platform flip, so the setters can be called
 * once and every later flip uses the right pair. Until they are set, the pairs are null, which
 * gives flips with no animation.
 */
package org.tormetec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * Extension for view flipper. It holds separate in/out animation pairs for flipping to the next and
 * to the previous view.
 * 
 */
public class DoubleViewFlipper extends ViewFlipper {

	/** Animation of the view coming in on next */
	private Animation nextNew;
	/** Animation of the view going out on next */
	private Animation nextOld;
	/** Animation of the view coming in on previous */
	private Animation prevNew;
	/** Animation of the view going out on previous */
	private Animation prevOld;

	public DoubleViewFlipper(final Context context) {
		super(context);
	}

	public DoubleViewFlipper(final Context context, final AttributeSet params) {
		super(context, params);
	}

	/**
	 * @param animation
	 *            animation of the view coming in on next
	 */
	public void setNextNewAnimation(final Animation animation) {
		this.nextNew = animation;
	}

	/**
	 * @param animation
	 *            animation of the view going out on next
	 */
	public void setNextOldAnimation(final Animation animation) {
		this.nextOld = animation;
	}

	/**
	 * @param animation
	 *            animation of the view coming in on previous
	 */
	public void setPrevNewAnimation(final Animation animation) {
		this.prevNew = animation;
	}

	/**
	 * @param animation
	 *            animation of the view going out on previous
	 */
	public void setPrevOldAnimation(final Animation animation) {
		this.prevOld = animation;
	}

	@Override
	public void showNext() {
		// The pair must be in place before super.showNext, since the flip reads the current
		// animations when it switches children.
		this.setAnimations(this.nextNew, this.nextOld);
		super.showNext();
	}

	@Override
	public void showPrevious() {
		this.setAnimations(this.prevNew, this.prevOld);
		super.showPrevious();
	}

	/**
	 * Flips forward by the given number of views
	 */
	@Deprecated
	public void showNext(final int step) {
		this.setAnimations(this.nextNew, this.nextOld);
		// setDisplayedChild sends any index past the end to 0 and any index below 0 to the last
		// child, instead of stepping round: with 11 children, 10 + 2 gives 0 and 0 - 2 gives 10.
		this.setDisplayedChild(super.getDisplayedChild() + step);
	}

	/**
	 * Flips back by the given number of views
	 */
	@Deprecated
	public void showPrevious(final int step) {
		this.setAnimations(this.prevNew, this.prevOld);
		this.setDisplayedChild(super.getDisplayedChild() - step);
	}

	/**
	 * Flips back to the first view
	 */
	public void showFirst() {
		this.setAnimations(this.prevNew, this.prevOld);
		// Uses the previous pair, because returning to the first view moves backwards.
		this.setDisplayedChild(0);
	}

	/**
	 * Flips to the next view without animation
	 */
	public void showNextWithoutAnimation() {
		// Clearing the pair makes this flip instant. The next animated flip installs its own pair
		// again, so nothing needs restoring.
		this.setAnimations(null, null);
		super.showNext();
	}

	/**
	 * Flips to the previous view without animation
	 */
	public void showPreviousWithoutAnimation() {
		this.setAnimations(null, null);
		super.showPrevious();
	}

	/**
	 * Sets the in and out animations of the coming flip
	 */
	private void setAnimations(final Animation in, final Animation out) {
		// Both animations are set together on every flip, so a pair left from the other direction
		// never lingers.
		this.setInAnimation(in);
		this.setOutAnimation(out);
	}
}

/*
 * Slides a FrameLayout's content down to a thin clickable strip and back up again. The opened flag
 * guards every transition, so repeated calls in the same state do nothing. Around each change, the
 * listener gets beforeChange and then afterChange. Animated hiding runs a TranslateAnimation
 * first, and HideAnimationListener collapses the layout only when it ends. Animated showing
 * restores the layout first, measures it, and then slides it up from the strip. Clicking the strip
 * calls show().
 */
package org.tormetec.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Plane which will be expanded and collapsed with slide up/down effect
 */
public class HidingPanel extends FrameLayout {

	/** Height of a collapsed state */
	private final int HIDDEN_HEIGHT = 5;

	/**
	 * Length in milliseconds of both the show and hide animations.
	 */
	private int duration = 500;
	/**
	 * Starts true, so a new panel is expanded. The animated methods set it when the animation
	 * starts, not when it ends.
	 */
	private boolean opened = true;
	private Button button;
	OnStateChangedListener listener = null;
	private HideAnimationListener hideAnimationListener;

	public HidingPanel(final Context context) {
		super(context);
		this.hideAnimationListener = new HideAnimationListener();
		init(context);
	}

	public HidingPanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.hideAnimationListener = new HideAnimationListener();
		init(context);
	}

	public HidingPanel(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.hideAnimationListener = new HideAnimationListener();
		init(context);
	}

	private void init(final Context context) {
		this.button = new Button(context);
		// The strip is full width and HIDDEN_HEIGHT pixels tall. It stays GONE while the panel is
		// expanded.
		this.button.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, HIDDEN_HEIGHT));
		this.button.setVisibility(View.GONE);
		this.button.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				HidingPanel.this.show();
			}
		});
		// Because the strip is a child, the visibility loops in both state methods reach it too.
		this.addView(this.button);
	}

	/**
	 * Expands plane with animation
	 */
	public void show() {
		if (!this.opened) {
			if (this.listener != null) {
				this.listener.beforeChange(false);
			}
			this.changeStateToShown();
			// Layout has not run since the height was reset to wrap content, so an exact width and
			// unspecified height are measured to get the full content height.
			this.measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// For example, content 200 pixels tall starts 195 pixels down, level with the strip,
			// and slides up to 0.
			TranslateAnimation anim = new TranslateAnimation(0, 0, this.getMeasuredHeight() - HIDDEN_HEIGHT, 0);
			anim.setDuration(duration);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			this.startAnimation(anim);
			this.opened = true;
		}
	}

	/**
	 * Collapses plane with animation
	 */
	public void hide() {
		if (this.opened) {
			if (this.listener != null) {
				this.listener.beforeChange(true);
			}
			// For example, a 200-pixel panel slides 195 pixels down. The layout itself stays full
			// size until onAnimationEnd.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, this.getHeight() - HIDDEN_HEIGHT);
			anim.setAnimationListener(this.hideAnimationListener);
			anim.setDuration(duration);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			this.startAnimation(anim);
			// This is set before the animation finishes, so a toggle() during the slide calls
			// show().
			this.opened = false;
		}
	}

	/**
	 * Expands plane without animation
	 */
	public void showWithoutAnimation() {
		if (!this.opened) {
			if (this.listener != null) {
				this.listener.beforeChange(false);
			}
			this.changeStateToShown();
			this.opened = true;
		}
	}

	/**
	 * Collapses plane without animation
	 */
	public void hideWithoutAnimation() {
		if (this.opened) {
			if (this.listener != null) {
				this.listener.beforeChange(true);
			}
			this.changeStateToHidden();
			this.opened = false;
		}
	}

	/**
	 * Expands plane if it is collapsed and vice versa
	 */
	public void toggle() {
		if (this.opened) {
			this.hide();
		} else {
			this.show();
		}
	}

	/**
	 * @return the opened
	 */
	public boolean isOpened() {
		return this.opened;
	}

	/**
	 * Listener for OnStateChange
	 */
	public interface OnStateChangedListener {
		/**
		 * True when the panel is about to hide, false when it is about to show.
		 */
		void beforeChange(boolean beforeHiding);

		/**
		 * True once the panel is shown, false once it is hidden. After an animated hide, this
		 * comes only at the animation's end.
		 */
		void afterChange(boolean afterShowing);
	};

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setOnStateChangeListener(final OnStateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets animation duration (by default 500)
	 * 
	 * @param duration
	 *            animation duration
	 */
	public void setAnimationDuration(final int duration) {
		this.duration = duration;
	}

	/**
	 * @param background
	 *            the collapsed plane background drawable
	 */
	public void setHiddenBackground(final Drawable background) {
		this.button.setBackgroundDrawable(background);
	}

	/**
	 * Sets plane hidden state
	 */
	private void changeStateToHidden() {
		// The panel needs layout params here, so it must already sit in a parent.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = HIDDEN_HEIGHT;
		this.setLayoutParams(params);
		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		// The loop above also hid the strip, so the strip is made visible after it.
		this.button.setVisibility(View.VISIBLE);
		if (this.listener != null) {
			this.listener.afterChange(false);
		}
	}

	/**
	 * Sets plane shown state
	 */
	private void changeStateToShown() {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).setVisibility(View.VISIBLE);
		}
		// The loop above also showed the strip, so it is hidden only after the loop.
		this.button.setVisibility(View.GONE);
		// Draws the expanded panel above any siblings it overlaps.
		this.bringToFront();
		params.height = LayoutParams.WRAP_CONTENT;
		this.setLayoutParams(params);
		if (this.listener != null) {
			this.listener.afterChange(true);
		}
	}

	/**
	 * Listener for Hide animation. On end it changes plane state to hidden
	 */
	private class HideAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(final Animation animation) {
			// no operations
		}

		public void onAnimationRepeat(final Animation animation) {
			// no operations
		}

		public void onAnimationEnd(final Animation animation) {
			// Collapsing waits until the slide ends, so the content stays visible while it moves.
			changeStateToHidden();
		}
	}
}

package org.tormetec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extension for view flipper. It shows only one active view.
 * 
 */
public class OneViewFlipper extends DoubleViewFlipper {

	/**
	 * OnViewChangeListener
	 * 
	 */
	public interface OnViewChangeListener {
		/**
		 * Method which is called on when displayed view content should be changed
		 * 
		 * @param page
		 *            - current page
		 * @return View with generated content
		 */
		View viewChanged(Integer page);
	};

	/** Listener for displayed view change */
	private OnViewChangeListener listener;
	/** Currently displayed item */
	private int currentPage = -1;
	/** Total number of items in view */
	private int totalPages = 0;
	/** Whether to switch to another side on last view */
	private boolean cyclic = true;

	public OneViewFlipper(final Context context) {
		super(context);
	}

	public OneViewFlipper(final Context context, final AttributeSet params) {
		super(context, params);
	}

	/**
	 * @param totalPages
	 *            Total number of items
	 * @param startingPage
	 *            ID of currently selected page
	 */
	public void setData(final int totalPages, final int startingPage) {
		// Old views are cleared first. startingPage is used as given, and a view is built only
		// when there is at least one page.
		this.resetData();
		this.totalPages = totalPages;
		this.currentPage = startingPage;
		if (totalPages > 0) {
			this.generateView();
		}
	}

	/**
	 * Sets view change listener
	 * 
	 * @param listener
	 */
	public void setOnViewChangeListener(final OnViewChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Resets page data and removes all views
	 */
	public void resetData() {
		this.totalPages = 0;
		this.currentPage = -1;
		this.removeAllViews();
	}

	/**
	 * @return the cyclic
	 */
	public boolean isCyclic() {
		return this.cyclic;
	}

	/**
	 * @param cyclic
	 *            the cyclic to set
	 */
	public void setCyclic(final boolean cyclic) {
		this.cyclic = cyclic;
	}

	@Override
	public int getDisplayedChild() {
		// Returns the page index, not a child position.
		return this.currentPage;
	}

	@Override
	public void showNext() {
		// On the last page, wraps to page 0 when cyclic and otherwise does nothing.
		if (this.currentPage >= this.totalPages - 1) {
			if (this.cyclic) {
				this.currentPage = 0;
			} else {
				return;
			}
		} else {
			this.currentPage++;
		}
		// Adds the new page's view, flips to it, then removes the old view at index 0.
		this.generateView();
		super.showNext();
		this.removeViewAt(0);
	}

	@Override
	public void showPrevious() {
		// On page 0, wraps to the last page when cyclic and otherwise does nothing.
		if (this.currentPage <= 0) {
			if (this.cyclic) {
				this.currentPage = this.totalPages - 1;
			} else {
				return;
			}
		} else {
			this.currentPage--;
		}
		this.generateView();
		super.showPrevious();
		this.removeViewAt(0);
	}

	@Deprecated
	@Override
	public void showNext(final int step) {
		if (this.currentPage >= this.totalPages - step) {
			if (this.cyclic) {
				this.currentPage -= this.totalPages - step;
			} else {
				return;
			}
		} else {
			this.currentPage += step;
		}
		this.generateView();
		super.showNext();
		this.removeViewAt(0);
	}

	@Deprecated
	@Override
	public void showPrevious(final int step) {
		if (this.currentPage <= step - 1) {
			if (this.cyclic) {
				this.currentPage += this.totalPages - step;
			} else {
				return;
			}
		} else {
			this.currentPage -= step;
		}
		this.generateView();
		super.showPrevious();
		this.removeViewAt(0);
	}

	@Override
	public void showFirst() {
		this.currentPage = 0;
		this.generateView();
		// Always uses the backward transition, whichever page was shown before.
		super.showPrevious();
		this.removeViewAt(0);
	}

	@Override
	public void showNextWithoutAnimation() {
		if (this.currentPage >= this.totalPages - 1) {
			if (this.cyclic) {
				this.currentPage = 0;
			} else {
				return;
			}
		} else {
			this.currentPage++;
		}
		this.generateView();
		super.showNextWithoutAnimation();
		this.removeViewAt(0);
	}

	@Override
	public void showPreviousWithoutAnimation() {
		if (this.currentPage <= 0) {
			if (this.cyclic) {
				this.currentPage = this.totalPages - 1;
			} else {
				return;
			}
		} else {
			this.currentPage--;
		}
		this.generateView();
		super.showPreviousWithoutAnimation();
		this.removeViewAt(0);
	}

	/**
	 * Generates next View to be displayed
	 */
	private void generateView() {
		if (this.listener != null) {
			// The listener builds a fresh view for every page change; with no listener nothing is
			// added.
			this.addView(this.listener.viewChanged(this.currentPage));
		}
	}
}

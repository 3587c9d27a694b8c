/*
 * Adds no behaviour of its own; its distinct class marks a dictionary mode row, so a row's tag
 * tells which layout the row was built from.
 */
package ev.android.wrapper;

import android.view.View;

/**
 * Wrapper of a reader_linkedline row (dictionary mode), whose views have the ids of a reader line.
 * It is a class of its own so that ReaderAdapter can tell the two row kinds apart.
 */
public class ReaderLinkedLineWrapper extends ReaderLineWrapper {
	
	public ReaderLinkedLineWrapper(View base) {
		super(base);
	}
}

/*
 * Gives access to a reader line's number label and its text view.
 */
package ev.android.wrapper;

import android.widget.TextView;

import ev.android.widget.ReaderTextView;

public interface IReaderLineWrapper {

	public TextView getNumber();
	public ReaderTextView getText();
	
}

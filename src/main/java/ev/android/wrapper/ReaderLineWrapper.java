/*
 * Implements IReaderLineWrapper over a reader line row: the number and text views are looked up by
 * id on first request and cached. The text view is typed as ReaderTextView, so the row layout must
 * declare that class for the text id, or the assignment throws ClassCastException.
 */
package ev.android.wrapper;

import android.view.View;
import android.widget.TextView;

import ev.android.activity.R;
import ev.android.widget.ReaderTextView;

/**
 * Looks up the number and text views of a reader line row once and caches them.
 */
public class ReaderLineWrapper implements IReaderLineWrapper {
	
	private View base = null;
	private TextView number = null;
	private ReaderTextView text = null;
	
	public ReaderLineWrapper(View base) {
		this.base = base;
	}
	
	@Override
	public TextView getNumber() {
		if (number == null) {
			number = base.findViewById(R.id.reader_line_number);
		}
		return number;
	}
	
	@Override
	public ReaderTextView getText() {
		if (text == null) {
			text = base.findViewById(R.id.reader_line_text);
		}
		return text;
	}
}

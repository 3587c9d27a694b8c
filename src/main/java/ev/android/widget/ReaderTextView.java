/*
 * A reader line's text view that claims a touch only where it lands on a clickable span.
 * Everywhere else onTouchEvent returns false, so the parent row and list get the gesture.
 */
package ev.android.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text of a reader line. A tap on a clickable span (a dictionary word) reaches the span; other
 * touches are left to the row and the list, so that swipes still flip the chapters.
 */
public class ReaderTextView extends TextView {

	public ReaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!(getText() instanceof Spanned) || getLayout() == null) {
			return false;
		}
		// Maps the touch point to a character offset; a zero-width query at that offset returns
		// the spans covering it.
		int offset = getOffsetForPosition(event.getX(), event.getY());
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		if (spans.length == 0) {
			return false;
		}
		// DOWN and MOVE over a span are claimed so the gesture stays here, and the click fires
		// once, on UP; only the first span found is clicked.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			spans[0].onClick(this);
		}
		return true;
	}
}

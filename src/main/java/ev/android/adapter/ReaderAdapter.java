/*
 * Binds a book's text lines to list rows, choosing one of two row layouts depending on whether
 * dictionary mode is on. Each bind applies the current Options: optional line numbers, font size,
 * ghost-line colouring, and either highlighting or stripping pericope markers found by a regular
 * expression from resources. In dictionary mode, substrings matching a second expression become
 * clickable spans that hand the matched word to an OnDictClickedListener. Rows in that mode also
 * get the supplied touch listener.
 */
package ev.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ev.android.activity.Options;
import ev.android.activity.R;
import ev.android.wrapper.IReaderLineWrapper;
import ev.android.wrapper.ReaderLineWrapper;
import ev.android.wrapper.ReaderLinkedLineWrapper;
import ev.domain.storage.Line;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List Adapter to show EBook lines
 */
public class ReaderAdapter extends ArrayAdapter<Line> {
	
	/**
	 * Callback that receives the exact text a dictionary span matched.
	 */
	public interface OnDictClickedListener {
		public void dictClicked(String str);
	}
	
	private Options options;
	private LayoutInflater inflater = null;
	private OnDictClickedListener onDictClickedListener; 
	private final Typeface FONT_REGULAR;
	private final Pattern PATTERN_PERICOPE;
	private final Pattern PATTERN_DICT;
	private final int COLOR_LINE_GHOST;
	private final int COLOR_LINE_NUMBER;
	private final int COLOR_LINE_PERICOPE;
	private final int COLOR_LINE_TEXT;
	private final View.OnTouchListener otl;
		
	public ReaderAdapter(Context context, List<Line> lines, Options options, Typeface fontRegular, OnDictClickedListener onDictClickedListener, View.OnTouchListener otl) {
		super(context, R.layout.reader_line, lines);
		// Appends one empty line to the caller's list, so the list grows by one with each adapter
		// built over it.
		lines.add(new Line("", ""));
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.options = options;
		this.onDictClickedListener = onDictClickedListener;
		FONT_REGULAR = fontRegular;
		// Both patterns are compiled once here from string resources and reused for every row.
		PATTERN_PERICOPE = Pattern.compile(context.getString(R.string.pericope_regexp));
		PATTERN_DICT = Pattern.compile(context.getString(R.string.regexp_dict));
		COLOR_LINE_GHOST = context.getResources().getColor(R.color.reader_line_ghost);
		COLOR_LINE_NUMBER = context.getResources().getColor(R.color.reader_line_number);
		COLOR_LINE_PERICOPE = context.getResources().getColor(R.color.reader_line_pericope);
		COLOR_LINE_TEXT = context.getResources().getColor(R.color.reader_line_text);
		this.otl = otl;
	}
	
	public void setOptions(Options options) {
		this.options = options;
		this.notifyDataSetChanged(); 
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every position reports disabled, so rows are not selectable list items. Clickable spans
		// inside the text still handle taps.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		IReaderLineWrapper wrapper = null;
		// The two modes use different layouts, so a recycled row is reused only when its tag's
		// wrapper class matches the current mode. Otherwise the row is inflated again.
		if (options.dictmode) {
			if (convertView == null || !convertView.getTag().getClass().equals(ReaderLinkedLineWrapper.class)) {
				row = inflater.inflate(R.layout.reader_linkedline, parent, false);
				wrapper = new ReaderLinkedLineWrapper(row);
				row.setTag(wrapper);
			}
			else {
				wrapper = (ReaderLinkedLineWrapper)row.getTag();
			}
			row.setOnTouchListener(otl);
		}
		else {
			if (convertView == null || !convertView.getTag().getClass().equals(ReaderLineWrapper.class)) {
				row = inflater.inflate(R.layout.reader_line, parent, false);
				wrapper = new ReaderLineWrapper(row);
				row.setTag(wrapper);
			}
			else {
				wrapper = (ReaderLineWrapper)row.getTag();
			}
		}
		Line  model = getItem(position);
		//Num        
		if (options.lineNumbers) {
			wrapper.getNumber().setVisibility(View.VISIBLE);
			wrapper.getNumber().setTypeface(FONT_REGULAR);
			wrapper.getNumber().setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontText);
			wrapper.getNumber().setText(model.getNumber());
			wrapper.getNumber().setTextColor(model.isGhost() ? COLOR_LINE_GHOST : COLOR_LINE_NUMBER);
			wrapper.getNumber().setVisibility(options.lineNumbers ? View.VISIBLE : View.GONE);
		}
		else {
			wrapper.getNumber().setVisibility(View.GONE);
		}
		//Text
		wrapper.getText().setTypeface(FONT_REGULAR);
		wrapper.getText().setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontText);
		wrapper.getText().setTextColor(model.isGhost() ? COLOR_LINE_GHOST : COLOR_LINE_TEXT);
		// The displayed text defaults to the raw line, and the branches below may replace it.
		SpannableString str = new SpannableString(model.getText());
		if (options.chPericopes) {
			Matcher m = PATTERN_PERICOPE.matcher(model.getText());	
			// Only the first marker is rewritten. The match loses its first character and its last
			// two, underscores become spaces and one space is appended. The replacement is
			// therefore two characters shorter than the match: a 10-character match becomes 7
			// characters plus a space.
			if (m.find()) {
				StringBuilder sb = new StringBuilder(model.getText());
				sb.replace(m.start(), m.end(), sb.substring(m.start()+1, m.end()-2).replace('_', ' ').concat(" "));
				str = new SpannableString(sb.toString());
				// Because the replacement is two characters shorter, m.start() to m.end()-2 covers
				// exactly the rewritten marker, including its trailing space.
				str.setSpan(new ForegroundColorSpan(model.isGhost() ? COLOR_LINE_GHOST : COLOR_LINE_PERICOPE), m.start(), m.end()-2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}						
		}  
		else {
			// With pericopes off, every marker is removed, not just the first.
			str = new SpannableString(model.getText().replaceAll(PATTERN_PERICOPE.pattern(), ""));
		}		
		if (options.dictmode) {			
			// Matching runs on the already rewritten text, so span offsets line up with what is
			// displayed.
			Matcher m = PATTERN_DICT.matcher(str);
			while (m.find()) {
				str.setSpan(new DictClickableSpan(m.group()), m.start(), m.end(), 0);
			}
		}		
		wrapper.getText().setText(str);
		return row;
	}
	
	/**
	 * Span that draws a matched word in a fixed colour with an underline and reports the word when
	 * tapped.
	 */
	private class DictClickableSpan extends ClickableSpan {

		private final int COLOR = 0xFFC080FF;
		private String word;
		
		public DictClickableSpan(String word) {
			this.word = word;
		}
		
		@Override
		public void updateDrawState(TextPaint paint) {
			paint.setColor(COLOR);
			paint.setUnderlineText(true);	    
		}

		@Override
		public void onClick(View widget) {
			// Taps are ignored while no listener is set.
			if (onDictClickedListener != null) {
				onDictClickedListener.dictClicked(word);
			}
		}
		
	}
	
	public void setOnDictClickedListener(OnDictClickedListener onDictClickedListener) {
		this.onDictClickedListener = onDictClickedListener;
	}
	
}

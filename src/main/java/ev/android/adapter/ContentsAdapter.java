/*
 * Presents books as parent rows and chapters as child rows of a two-level tree, with the font size
 * taken from the current Options. Parent rows show an expand toggle and a three-state selection
 * icon, and a tap on either asks the base tree adapter to toggle expansion or selection. Child
 * rows only render their title and checked state. Each reported child selection change adjusts a
 * running counter, which is written into the supplied TextView.
 */
package ev.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ev.android.activity.Options;
import ev.android.activity.R;
import ev.android.wrapper.ContentsBookWrapper;
import ev.android.wrapper.ContentsChapterWrapper;

import java.util.List;
import java.util.Map;

import org.tormetec.android.adapter.Tree2Adapter;

/**
 * Adapter Tree2View implementation for displaying & selecting Ebook contents
 */
public class ContentsAdapter extends Tree2Adapter<String, String> {
	
	/**
	 * Read on every bind for fontContents and replaced through setOptions.
	 */
	private Options options;
	private LayoutInflater inflater = null;
	private int selectedCount = 0;
	private TextView selectedCountText = null;
	
	/**
	 * Map keys become parent items and each list supplies that parent's child items. selectedText
	 * is rewritten whenever a child's selection changes.
	 */
	public ContentsAdapter(Context context, Map<String, List<String>> map, TextView selectedText, Options options){
		super(context, R.layout.contents_book, R.layout.contents_chapter, map);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedCountText = selectedText;
		this.options = options;
	}
	
	public void setOptions(Options options) {
		this.options = options;
		// Rebinding all visible rows is what applies a new contents font size.
		this.notifyDataSetChanged(); 
	}

	@Override
	public View getParentView(final int pi, View convertView, ViewGroup parent) {
		View result = convertView;
		ContentsBookWrapper wrapper = null;
		// A recycled view is reused only when its tag is a book wrapper, so a chapter row handed
		// back here is inflated afresh.
		if (result == null || !result.getTag().getClass().equals(ContentsBookWrapper.class)) {
			result = inflater.inflate(R.layout.contents_book, parent, false);
			wrapper = new ContentsBookWrapper(result);
			result.setTag(wrapper);
		}
		else {
			wrapper = (ContentsBookWrapper)result.getTag();
		}
		boolean isExpanded = isParentExpanded(pi);
		wrapper.getExpand().getDrawable().setLevel(isExpanded ? 1 : 0);
		// The listener captures pi, so it is rebound on each call to match the row now shown.
		wrapper.getExpand().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleParentExpansion(pi);
			}
		});
		wrapper.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontContents);
		wrapper.getTitle().setText(getParentItem(pi));		
		// The icon's drawable levels map 0 to unselected, 1 to selected and 2 to partly selected.
		switch (getParentSelection(pi)) {
		case UNSELECTED:
			wrapper.getSelected().getDrawable().setLevel(0);
			break;
		case SELECTED:
			wrapper.getSelected().getDrawable().setLevel(1);
			break;
		case PARTIALY:
			wrapper.getSelected().getDrawable().setLevel(2);
			break;
		}
		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleParentSelection(pi);
			}
		});
		result.setFocusable(false);		
		return result;
	}

	@Override
	public View getChildView(int pi, int ci, View convertView, ViewGroup parent) {
		View result = convertView;
		ContentsChapterWrapper wrapper = null;
		if (result == null || !result.getTag().getClass().equals(ContentsChapterWrapper.class)) {
			result = inflater.inflate(R.layout.contents_chapter, parent, false);
			wrapper = new ContentsChapterWrapper(result);
			result.setTag(wrapper);
		}
		else {
			wrapper = (ContentsChapterWrapper)result.getTag();
		}		
		wrapper.getTitle().setText(getChildItem(pi, ci));
		wrapper.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontContents);
		boolean isSelected = isChildSelected(pi, ci);
		wrapper.getSelected().getDrawable().setLevel(isSelected ? 1 : 0);
		return result;
	}

	@Override
	protected void onChildSelectionChange(int pi, int ci, boolean selected) {
		// The counter starts at zero and moves one step per reported change. For example,
		// selecting three chapters and then clearing one shows 2.
		selectedCount += selected ? +1 : -1; 
		selectedCountText.setText(Integer.toString(selectedCount));
	}

}

/*
 * Wraps a row view and finds its expand button, title and selection mark on first request, caching
 * each so that later calls skip the lookup.
 */
package ev.android.wrapper;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ev.android.activity.R;

public class ContentsBookWrapper {
	
	private View base = null;
	private ImageButton expand = null;
	private TextView title = null;
	private ImageView selected = null;
	
	public ContentsBookWrapper(View base) {
		this.base = base;
	}
	
	public ImageButton getExpand() {
		if (expand == null) {
			// If base has no view with this id the result stays null and the lookup runs again on
			// the next call.
			expand = base.findViewById(R.id.contents_book_expand);
		}
		return expand;
	}
	
	public TextView getTitle() {
		if (title == null) {
			title = base.findViewById(R.id.contents_book_title);
		}
		return title;
	}
	
	public ImageView getSelected() {
		if (selected == null) {
			selected = base.findViewById(R.id.contents_book_selected);
		}
		return selected;
	}
}

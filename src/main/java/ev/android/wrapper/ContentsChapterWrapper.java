/*
 * Keeps a contents chapter row and finds its title and selection icon by id on first request,
 * caching each so later calls skip the view search. A lookup that finds nothing leaves the field
 * null, so it is tried again on the next call.
 */
package ev.android.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ev.android.activity.R;

/**
 * Looks up each child view of a contents chapter row once and caches it.
 */
public class ContentsChapterWrapper {
	
	private View base = null;
	private TextView title = null;
	private ImageView selected = null;
	
	public ContentsChapterWrapper(View base) {
		this.base = base;
	}
	
	public TextView getTitle() {
		if (title == null) {
			title = base.findViewById(R.id.contents_chapter_title);
		}
		return title;
	}
	
	public ImageView getSelected() {
		if (selected == null) {
			selected = base.findViewById(R.id.contents_chapter_selected);
		}
		return selected;
	}
}

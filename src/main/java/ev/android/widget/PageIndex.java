/*
 * Shows a row of nine text cells that list values around a current one, with the current value in
 * the middle cell. The constructor reads color and size attributes, adds the cells with equal
 * width and makes the middle one bold in the current-value style. setData then fills the cells
 * from an array and a center position, and puts an ellipsis in an end cell when more values lie
 * beyond what fits. The size and color fields keep the values read at construction.
 */
package ev.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ev.android.activity.R;

public class PageIndex extends LinearLayout {

	private final int INDEX_COUNT = 9;
	/**
	 * The middle slot, 4 for nine cells; setData puts the current value here.
	 */
	private final int INDEX_CENTER = (INDEX_COUNT - 1) / 2;

	private float indexSize = 12f, currentIndexSize = indexSize;
	private int indexColor = Color.BLACK, currentIndexColor = indexColor;
	
	private TextView[] indexes = new TextView[INDEX_COUNT];
	
	// constructors
	public PageIndex(Context context) {
		this(context, null);
	}
	
	public PageIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		// get the custom view attributes
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageIndex);
		// process the styles
		indexColor = array.getColor(R.styleable.PageIndex_indexColor, indexColor);
		indexSize = array.getDimension(R.styleable.PageIndex_indexSize, indexSize);
		currentIndexColor = array.getColor(R.styleable.PageIndex_currentIndexColor, currentIndexColor);
		currentIndexSize = array.getDimension(R.styleable.PageIndex_currentIndexSize, currentIndexSize);
		// Release the typed array once all four attributes are read; the field defaults apply when
		// an attribute is absent.
		array.recycle();
		// prepare the textview array 
		for (int i = 0; i < INDEX_COUNT; i++) {
			indexes[i] = new TextView(context);
			// Equal weights give each of the nine cells the same share of the width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			indexes[i].setGravity(Gravity.CENTER);
			indexes[i].setTextColor(indexColor);
			indexes[i].setTextSize(indexSize);
			addView(indexes[i], params);
		}
		// set the parameters for the main index textview
		indexes[INDEX_CENTER].setTextColor(currentIndexColor);
		indexes[INDEX_CENTER].setTextSize(currentIndexSize);
		indexes[INDEX_CENTER].setTypeface(indexes[INDEX_CENTER].getTypeface(), Typeface.BOLD);
	}
	
	// fill the indices with data taking into account the center of the element
	public void setData(Integer[] data, int center) {
		// invalid center: set to 0
		if (center >= data.length) {
			// An out-of-range center falls back to index 0; data must not be null.
			center = 0;
			// empty data set: nothing to show
			if (data.length == 0) {
				// With no values the cells keep whatever text they showed before.
				return;
			}
		}
		// set the current element
		indexes[INDEX_CENTER].setText(data[center].toString());
		// before the current
		if (center > INDEX_CENTER) {
			// use the beginning
			indexes[0].setText("...");
			// More than four values come before the center, so slot 0 holds the ellipsis and slots
			// 3 to 1 hold the three nearest, e.g. center 6 puts data[5], data[4], data[3] there.
			for (int i = 1; i < INDEX_CENTER; i++) {
				indexes[INDEX_CENTER - i].setText(data[center - i].toString());
			}
		}
		else {
			for (int i = 1; i <= INDEX_CENTER; i++) {
				// Slots with no earlier value are blanked, e.g. center 2 gives slot 3 data[1],
				// slot 2 data[0], and empties slots 1 and 0.
				indexes[INDEX_CENTER - i].setText(center >= i ? data[center - i].toString() : "");
			}
		}
		// after the current
		if (data.length - center > INDEX_CENTER + 1) {
			// use the ending
			indexes[INDEX_COUNT - 1].setText("...");
			// More than four values follow the center, so slots 5 to 7 show the next three and
			// slot 8 the ellipsis, e.g. 10 values and center 2 show data[3] to data[5].
			for (int i = INDEX_CENTER + 1; i < INDEX_COUNT - 1; i++) {
				indexes[i].setText(data[center - INDEX_CENTER + i].toString());
			}
		}
		else {
			for (int i = INDEX_CENTER + 1; i < INDEX_COUNT; i++) {
				// At most four values follow here, so each lands in its own slot and the rest are
				// blanked, e.g. 10 values and center 5 fill slots 5 to 8 with data[6] to data[9].
				indexes[i].setText(center - INDEX_CENTER + i < data.length ? data[center - INDEX_CENTER + i].toString() : "");
			}
		}
	}

	public float getIndexSize() {
		return indexSize;
	}

	public void setIndexSize(float indexSize) {
		this.indexSize = indexSize;
	}

	public int getIndexColor() {
		return indexColor;
	}

	public void setIndexColor(int indexColor) {
		this.indexColor = indexColor;
	}

	public int getCurrentIndexColor() {
		return currentIndexColor;
	}

	public void setCurrentIndexColor(int currentIndexColor) {
		this.currentIndexColor = currentIndexColor;
	}

	
	
	
}

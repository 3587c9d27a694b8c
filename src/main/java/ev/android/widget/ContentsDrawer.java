package ev.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SlidingDrawer;

import ev.android.activity.R;

/**
 * Restricts touches while the drawer is open or closed so that only the handle area, and the area
 * right of the open handle, reach the base drawer.
 */
public class ContentsDrawer extends SlidingDrawer {
	
	private final int BOTTOM_MARGIN = 4;
	private int openLeft, openRight, closeLeft, closeRight, iconTop, iconBottom;
	private Context context;
	
	public ContentsDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		calculateHandleMargins();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// align the contents handle in case the configuration has changed
		calculateHandleMargins();
	}

	private void calculateHandleMargins() {
		// Display size is read here, so this runs again on configuration changes to follow
		// rotation.
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Handle size is the icon's minimum height plus 2. For a 30 px icon on a 480x800 display,
		// openRight is 34, closeLeft 447, closeRight 480, iconTop 763 and iconBottom 796.
		int size = context.getResources().getDrawable(R.drawable.contents_handle_icon).getMinimumHeight() + 2;
		openLeft = 0;
		openRight = openLeft + size + 2;
		closeLeft = display.getWidth() - size - 1;
		closeRight = display.getWidth();
		iconTop = display.getHeight() - size - BOTTOM_MARGIN - 1;
		iconBottom = display.getHeight() - BOTTOM_MARGIN;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// if the drawer is opened, let the base drawer handle events right of
		// the handle column or inside the open handle
		if (isOpened()) {
			// Raw coordinates are screen-based, matching the display-based bounds above.
			if (event.getRawX() > openRight) {
				return super.onInterceptTouchEvent(event);
			}
			else {
				// inside the handle the base drawer decides
				if (event.getRawX() > openLeft && event.getRawX() < openRight &&
					event.getRawY() > iconTop && event.getRawY() < iconBottom) {
					return super.onInterceptTouchEvent(event);
				}
				else {
					// intercept everything else
					return true;
				}
			}
		}
		else {
			// if the drawer is closed, let the base drawer handle only events inside the handle
			if (event.getRawX() > closeLeft && event.getRawX() < closeRight &&
				event.getRawY() > iconTop && event.getRawY() < iconBottom) {
					// Bounds are exclusive, so a touch exactly on an edge is intercepted.
					return super.onInterceptTouchEvent(event);
			}
			else {
				// intercept everything else so that the open page does not respond
				return true;
			}
		}
	}
}

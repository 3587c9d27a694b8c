/*
 * Shows the user manual as a static layout set once in onCreate, with no state or further
 * behaviour.
 */
package ev.android.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * User manual screen
 */
public class HelpActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}

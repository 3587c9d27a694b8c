/*
 * Drives MainActivity and the activities it starts under Robolectric: the first-run dialog and
 * unpacking of the bundled books, recovery when the books folder is missing or empty, settings
 * that take effect after a restart, and the help screen. Each test follows the chain of screens by
 * taking the started Intent with nextStarted and passing it to the next buildActivity call, using
 * static helpers shared with MainActivityTest. Steps must run in order: a dialog has to be shown
 * before click presses its button, and an intent has to be taken before its target can be built.
 */
package ev.android.activity;

import static ev.android.activity.MainActivityTest.click;
import static ev.android.activity.MainActivityTest.launch;
import static ev.android.activity.MainActivityTest.nextStarted;
import static ev.android.activity.MainActivityTest.rows;
import static ev.android.activity.MainActivityTest.search;
import static ev.android.activity.MainActivityTest.startedClass;
import static ev.android.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** First run, unpacking, settings and help */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void unpacksBooksOnFirstRun() {
		// With no unpacked books, the first launch shows the first-run dialog, identified by its
		// title string.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.main_firstrun_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// cancelling asks again on the next start
		click(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling finishes the activity and starts nothing, so a later launch has no books and
		// must ask again.
		assertTrue(activity.isFinishing());
		assertNull(nextStarted());
		// Clearing the shadow's dialog record means getLatestAlertDialog below can only return a
		// dialog shown by the second launch.
		ShadowAlertDialog.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.main_firstrun_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Accepting starts UnpackActivity, and building it from that same intent runs the
		// unpacking during setup, which puts book052's chapter 2 file under the external files
		// folder.
		click(DialogInterface.BUTTON_POSITIVE);
		Intent unpack = nextStarted();
		assertEquals(UnpackActivity.class.getName(), unpack.getComponent().getClassName());
		Activity unpacking = Robolectric.buildActivity(UnpackActivity.class, unpack).setup().get();
		assertTrue(new File(unpacking.getExternalFilesDir(null), "books/book052/ch002.txt").exists());
		assertTrue(unpacking.isFinishing());
		// When unpacking ends, it finishes and starts MainActivity, whose next launch fills the
		// old contents list with 50 entries.
		assertEquals(MainActivity.class.getName(), startedClass());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(50, ((ListView) activity.findViewById(R.id.contents_list_old)).getAdapter().getCount());
	}

	@Test
	public void handlesMissingBooks() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(DialogInterface.BUTTON_POSITIVE);
		// The first run is accepted, but UnpackActivity is never built from this intent, so no
		// books folder exists for the launch below.
		nextStarted();
		// no books folder: straight to unpacking
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(UnpackActivity.class.getName(), startedClass());
		assertTrue(activity.isFinishing());
		// an empty one: the unpack error dialog
		new File(activity.getExternalFilesDir(null), "books").mkdirs();
		// With an empty books folder, nothing starts until the error dialog's positive button is
		// pressed, which starts UnpackActivity and finishes MainActivity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.unpack_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(nextStarted());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(UnpackActivity.class.getName(), startedClass());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changesSettings() {
		// The controller is kept so that this same activity can be taken through its lifecycle
		// after the preferences change.
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(EditPreferences.class.getName(), startedClass());
		// The settings menu item and the eim_key_settings view both lead to EditPreferences.
		activity.findViewById(R.id.eim_key_settings).performClick();
		Intent settings = nextStarted();
		assertEquals(EditPreferences.class.getName(), settings.getComponent().getClassName());
		EditPreferences preferences = Robolectric.buildActivity(EditPreferences.class, settings).setup().get();
		for (String key : new String[] { "input_method", "line_numbers", "full_chapter", "ch_pericopes", "save_state",
				"dictionary_integr", "font_text", "font_book", "font_contents" }) {
			// The key is the assertion message, so a failure names the missing preference.
			assertNotNull(key, preferences.findPreference(key));
		}
		// The default text font value of 21 is the baseline for the size ratio checked at the end.
		assertEquals("21", ((ListPreference) preferences.findPreference("font_text")).getValue());
		search(activity, "Быт. 1:1");
		// Line numbers are hidden by default, and the first row's text size is recorded before any
		// change.
		assertEquals(View.GONE, rows(activity, R.id.reader_line_number).get(0).getVisibility());
		float size = rows(activity, R.id.reader_line_text).get(0).getTextSize();
		((CheckBoxPreference) preferences.findPreference("line_numbers")).setChecked(true);
		((ListPreference) preferences.findPreference("font_text")).setValue("30");
		// The changes are checked only after pause, stop, restart and resume, so the test expects
		// settings to apply when the activity returns to the foreground.
		controller.pause().stop().restart().resume();
		assertEquals(View.VISIBLE, rows(activity, R.id.reader_line_number).get(0).getVisibility());
		// Text size scales with the font value: moving from 21 to 30 multiplies it by 30/21, so
		// 21px becomes 30px, within 0.01.
		assertEquals(size * 30 / 21, rows(activity, R.id.reader_line_text).get(0).getTextSize(), 0.01);
	}

	@Test
	public void showsHelp() {
		Activity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.menu_help_manual);
		Intent help = nextStarted();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		Activity manual = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// HelpActivity, built from the intent started by the help menu item, must show the sample
		// reference in its text.
		assertTrue(text(manual, R.id.help_text).contains("Быт. 1:1-3"));
	}
}

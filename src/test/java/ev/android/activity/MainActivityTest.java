/*
 * Robolectric tests of the reading screen, each starting from a fresh first run. launch accepts
 * the first-run dialog, runs UnpackActivity from the intent that dialog started and builds the
 * MainActivity it starts in turn, so every test reads the sample books. Static helpers type
 * searches, press dialog buttons, drain the main looper, read reader rows through the adapter and
 * write default shared preferences, which tests set before launch. The touch helpers send real
 * MotionEvents, so the flipper's and ReaderTextView's own touch handling is exercised.
 */
package ev.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import ev.android.wrapper.ReaderLinkedLineWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.tormetec.android.widget.HidingPanel;
import org.tormetec.android.widget.SwipeOneViewFlipper;

/** The jobs of the reading screen, on the sample books unpacked as on the first run */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Market page of the new dictionary; intents started by the dictionary and start dialog tests
	 * are compared with it.
	 */
	private static final String NEW_DICTIONARY = "market://details?id=org.example.diccs.activity";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Accepts the first-run dialog, unpacks the books and builds the MainActivity that the unpacking starts */
	static ActivityController<MainActivity> launch() {
		// This first build only shows the first-run dialog; its positive answer queues the
		// UnpackActivity intent read next.
		Robolectric.buildActivity(MainActivity.class).setup();
		click(DialogInterface.BUTTON_POSITIVE);
		Robolectric.buildActivity(UnpackActivity.class, nextStarted()).setup();
		// UnpackActivity copies synchronously in onCreate, so by this point it has queued the
		// MainActivity intent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
		settle();
		return controller;
	}

	/** Presses a button of the latest dialog */
	static void click(int button) {
		// getLatestAlertDialog returns null when no dialog was shown, so callers must know that
		// one is up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	static Intent nextStarted() {
		// Each call removes the intent it returns, so two calls see two different starts; it
		// returns null when nothing is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Class name of the next activity started */
	static String startedClass() {
		return nextStarted().getComponent().getClassName();
	}

	/** Lets the posted work and the animations run */
	static void settle() {
		// Two seconds of fake time cover posted delays and the drawer and flipper animations; a
		// longer animation would need more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void search(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.search_edit)).setText(text);
		activity.findViewById(R.id.search_button).performClick();
		settle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Text views of the reader rows as the adapter shows them */
	static List<TextView> rows(Activity activity, int id) {
		ListView list = activity.findViewById(R.id.reader_data);
		List<TextView> result = new ArrayList<TextView>();
		// The last adapter row is left out. Each row is built anew by getView with no view to
		// reuse, so it reflects the current options.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			result.add((TextView) list.getAdapter().getView(i, null, list).findViewById(id));
		}
		return result;
	}

	static String shown(Activity activity) {
		List<String> result = new ArrayList<String>();
		for (TextView row : rows(activity, R.id.reader_line_text)) {
			result.add(row.getText().toString());
		}
		// Lines are joined with "|", so one assertion compares all of them in order.
		return String.join("|", result);
	}

	static void setPreference(String key, Object value) {
		// Any value that is not Boolean is cast to String, so numbers such as font sizes are
		// passed as text, e.g. "30".
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so an activity built right after sees the value.
		editor.commit();
	}

	private static float sp(float size) {
		// Converts sp to pixels with the test display metrics, for comparison with
		// TextView.getTextSize, which reports pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
	}

	/** Swipes horizontally across the middle of a view, through the window as a finger does */
	private static void swipe(View view, float from, float to) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's window position plus half its height gives its vertical middle. from and to
		// are x offsets from its left edge, so 250 to 20 drags leftwards.
		float y = at[1] + view.getHeight() / 2f;
		// Events go to the root view, so the parents see the gesture as they would on a device,
		// not just the view itself.
		View window = view.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + from, y, 0));
		// One move halfway along lets the flipper see a direction before the up.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0] + (from + to) / 2, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + to, y, 0));
		settle();
	}

	private static String pageIndex(Activity activity) {
		ViewGroup index = activity.findViewById(R.id.reader_index);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < index.getChildCount(); i++) {
			// Cells are read in order; blank cells come out as empty items, e.g. ",,,,1,2".
			result.add(((TextView) index.getChildAt(i)).getText().toString());
		}
		return String.join(",", result);
	}

	/** Taps a text view at a distance from its left edge */
	private static void tap(TextView text, float x) {
		// x and y are relative to the text view, because the events go straight to it rather than
		// through the window.
		float y = text.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is what makes ReaderTextView fire the span; 50 ms between down and up keeps
		// the gesture a tap.
		text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void searchesByReference() {
		MainActivity activity = launch().get();
		EditText edit = activity.findViewById(R.id.search_edit);
		View button = activity.findViewById(R.id.search_button);
		// The sample Genesis has 12 chapters, so chapter 13 fails the size check in TheBook.parse:
		// background level 2 and search disabled.
		edit.setText("Быт. 13");
		assertEquals(2, edit.getBackground().getLevel());
		assertFalse(button.isEnabled());
		// A valid reference switches the background to level 1 and enables search.
		edit.setText("Быт. 2:2-3");
		assertEquals(1, edit.getBackground().getLevel());
		assertTrue(button.isEnabled());
		// The keyboard's search action runs the same search as the button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals("Бытие", text(activity, R.id.reader_book_title));
		assertEquals("Глава в7", text(activity, R.id.reader_chapter_title));
		assertEquals("Бытие, глава 2, стих 2.|Бытие, глава 2, стих 3.", shown(activity));
		assertFalse(((HidingPanel) activity.findViewById(R.id.search_bar)).isOpened());
	}

	@Test
	public void selectsInContentsDrawer() {
		MainActivity activity = launch().get();
		((EditText) activity.findViewById(R.id.search_edit)).setText("Быт. 1");
		shadowOf(activity).clickMenuItem(R.id.menu_contents);
		settle();
		SlidingDrawer drawer = activity.findViewById(R.id.contents);
		assertTrue(drawer.isOpened());
		assertEquals(1, ((ImageView) activity.findViewById(R.id.contents_handle_icon)).getDrawable().getLevel());
		ListView oldList = activity.findViewById(R.id.contents_list_old);
		ListView newList = activity.findViewById(R.id.contents_list_new);
		// The sample data has 50 old testament books and 2 new testament ones.
		assertEquals(50, oldList.getAdapter().getCount());
		assertEquals(2, newList.getAdapter().getCount());
		// the new testament tab is shown first: tapping Mark selects its 2 chapters
		newList.getChildAt(1).performClick();
		assertEquals("2", text(activity, R.id.contents_selected_number));
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		activity.findViewById(R.id.contents_expand).performClick();
		// Expanding lists every chapter under its book: 50 book rows plus 12 Genesis chapters plus
		// 2 for each of the other 49 books, 160 rows.
		assertEquals(50 + 12 + 49 * 2, oldList.getAdapter().getCount());
		settle();
		// Row 2 is Genesis chapter 2: row 0 is the book and row 1 its first chapter.
		oldList.performItemClick(oldList.getChildAt(2), 2, 2);
		assertEquals("1", text(activity, R.id.contents_selected_number));
		settle();
		ImageView genesis = oldList.getChildAt(0).findViewById(R.id.contents_book_selected);
		assertEquals(2, genesis.getDrawable().getLevel());
		oldList.getChildAt(0).performClick();
		// Tapping the book row selects all 12 of its chapters.
		assertEquals("12", text(activity, R.id.contents_selected_number));
		activity.findViewById(R.id.contents_deselect).performClick();
		assertEquals("0", text(activity, R.id.contents_selected_number));
		activity.findViewById(R.id.contents_collapse).performClick();
		assertEquals(50, oldList.getAdapter().getCount());
		// Exodus, chapter 2, and Mark: two books in the reader
		activity.findViewById(R.id.contents_expand).performClick();
		// Row 15 is Exodus chapter 2: Genesis and its chapters take rows 0 to 12, Exodus is row 13
		// and its first chapter row 14.
		oldList.performItemClick(null, 13 + 2, 15);
		assertEquals("1", text(activity, R.id.contents_selected_number));
		activity.findViewById(R.id.contents_apply).performClick();
		settle();
		assertFalse(drawer.isOpened());
		assertEquals("", text(activity, R.id.search_edit));
		// Applying closes the drawer, empties the search field and opens the first selected book.
		assertEquals("Исход", text(activity, R.id.reader_book_title));
		assertEquals("Глава в7", text(activity, R.id.reader_chapter_title));
		activity.findViewById(R.id.reader_book_next).performClick();
		settle();
		assertEquals("От Марка", text(activity, R.id.reader_book_title));
		// Mark's two chapters give the index cells 1 and 2, with blank cells on either side.
		assertEquals(",,,,1,2,,,", pageIndex(activity));
	}

	@Test
	public void flipsBooksAndChapters() {
		MainActivity activity = launch().get();
		// Selects the whole of Genesis and chapter 2 of Exodus: two books, the first with 12
		// chapters.
		search(activity, "Быт.; Исх. 2");
		assertEquals("Бытие", text(activity, R.id.reader_book_title));
		assertFalse(activity.findViewById(R.id.reader_book_prev).isEnabled());
		assertTrue(activity.findViewById(R.id.reader_book_next).isEnabled());
		// The index shows a window of chapter cells, with blanks before chapter 1 and an ellipsis
		// after the window.
		assertEquals(",,,,1,2,3,4,...", pageIndex(activity));
		// A leftward drag from 250 to 20 goes to the next chapter and shifts the index window by
		// one.
		swipe(activity.findViewById(R.id.reader_data), 250, 20);
		assertEquals("Глава в7", text(activity, R.id.reader_chapter_title));
		assertEquals(",,,1,2,3,4,5,...", pageIndex(activity));
		// chapters wrap around: back from the first is the last
		swipe(activity.findViewById(R.id.reader_data), 20, 250);
		swipe(activity.findViewById(R.id.reader_data), 20, 250);
		// From chapter 2, two backward swipes pass chapter 1 and wrap round to chapter 12.
		assertEquals("Глава в7i", text(activity, R.id.reader_chapter_title));
		assertEquals("...,9,10,11,12,,,,", pageIndex(activity));
		// over the title, which takes no touch itself, the flipper takes the swipe
		swipe(activity.findViewById(R.id.reader_chapter_title), 250, 20);
		// A leftward swipe from the last chapter wraps round to the first.
		assertEquals("Глава а7", text(activity, R.id.reader_chapter_title));
		// steps of two wrap around too
		SwipeOneViewFlipper chapters = activity.findViewById(R.id.reader_chapter);
		// Steps are not counted round: 0 - 2 lands on the last child, index 10, and 10 + 2 lands
		// back on 0.
		chapters.showPrevious(2);
		assertEquals(10, chapters.getDisplayedChild());
		chapters.showNext(2);
		assertEquals(0, chapters.getDisplayedChild());
		assertEquals("Глава а7", text(activity, R.id.reader_chapter_title));
		// Moving to the last book enables previous and disables next.
		activity.findViewById(R.id.reader_book_next).performClick();
		settle();
		assertEquals("Исход", text(activity, R.id.reader_book_title));
		assertTrue(activity.findViewById(R.id.reader_book_prev).isEnabled());
		assertFalse(activity.findViewById(R.id.reader_book_next).isEnabled());
		// books do not wrap around
		activity.findViewById(R.id.reader_book_next).performClick();
		settle();
		assertEquals("Исход", text(activity, R.id.reader_book_title));
		activity.findViewById(R.id.reader_book_prev).performClick();
		settle();
		assertEquals("Бытие", text(activity, R.id.reader_book_title));
	}

	@Test
	public void appliesReadingOptions() {
		// Options are stored before launch, so the activity starts with them.
		setPreference("line_numbers", true);
		setPreference("full_chapter", true);
		setPreference("ch_pericopes", true);
		setPreference("font_text", "30");
		setPreference("font_book", "36");
		MainActivity activity = launch().get();
		search(activity, "Быт. 1:2");
		assertEquals("Зач. 1 Бытие, глава 1, стих 1.|Бытие, глава 1, стих 2.|Бытие, глава 1, стих 3.", shown(activity));
		List<TextView> numbers = rows(activity, R.id.reader_line_number);
		assertEquals(View.VISIBLE, numbers.get(0).getVisibility());
		assertEquals("а7", numbers.get(0).getText().toString());
		List<TextView> lines = rows(activity, R.id.reader_line_text);
		int ghost = activity.getResources().getColor(R.color.reader_line_ghost);
		// Ghost lines take the ghost color and the selected line the normal text color.
		assertEquals(ghost, lines.get(0).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.reader_line_text), lines.get(1).getCurrentTextColor());
		assertEquals(ghost, lines.get(2).getCurrentTextColor());
		// Sizes are compared in pixels through sp, within 0.01 to allow for float rounding.
		assertEquals(sp(30), lines.get(1).getTextSize(), 0.01);
		assertEquals(sp(36), ((TextView) activity.findViewById(R.id.reader_book_title)).getTextSize(), 0.01);
	}

	@Test
	public void looksUpWordsInDictionary() {
		MainActivity activity = launch().get();
		search(activity, "Быт. 1:2");
		// The dictionary switch is visible with the default preferences.
		View toggle = activity.findViewById(R.id.dict_enable);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		toggle.performClick();
		settle();
		ListView list = activity.findViewById(R.id.reader_data);
		// Once dictionary mode is on, the row's tag is a ReaderLinkedLineWrapper, so the rows were
		// built from the linked layout.
		assertEquals(ReaderLinkedLineWrapper.class, list.getChildAt(0).getTag().getClass());
		TextView line = list.getChildAt(0).findViewById(R.id.reader_line_text);
		// past the last word a tap is left to the row
		tap(line, line.getWidth() - 1);
		// No span lies under the tap, so ReaderTextView returns false and nothing is started.
		assertNull(nextStarted());
		// x = 1 lands on the first word, whose span shows the word in a toast and sends a lookup
		// intent.
		tap(line, 1);
		assertEquals("Бытие", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		Intent lookup = nextStarted();
		assertEquals("org.example.diccs.SEARCH_WORD", lookup.getAction());
		assertEquals("Бытие", lookup.getStringExtra("word"));
		// The switch turns itself off after a lookup.
		assertFalse(((ToggleButton) toggle).isChecked());
		// with no dictionary installed, the market page is offered
		shadowOf(app).checkActivities(true);
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "market";
		market.activityInfo.name = "Market";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(NEW_DICTIONARY)), market);
		toggle.performClick();
		settle();
		// Tapping the first word now fails to reach a dictionary and brings up the not-found
		// dialog.
		tap((TextView) list.getChildAt(0).findViewById(R.id.reader_line_text), 1);
		assertEquals(activity.getString(R.string.dict_notfound_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(NEW_DICTIONARY, nextStarted().getDataString());
	}

	@Test
	public void typesOnScreenKeyboard() {
		// With input_method set to "1", the on-screen panel shows and the search bar starts open.
		setPreference("input_method", "1");
		MainActivity activity = launch().get();
		HidingPanel bar = activity.findViewById(R.id.search_bar);
		assertTrue(bar.isOpened());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.eim).getVisibility());
		LinearLayout oldNames = activity.findViewById(R.id.eim_list_old);
		LinearLayout newNames = activity.findViewById(R.id.eim_list_new);
		// The panel has one name button per book: 50 old and 2 new.
		assertEquals(50, oldNames.getChildCount());
		assertEquals(2, newNames.getChildCount());
		assertEquals("Мф", ((TextView) newNames.getChildAt(0)).getText().toString());
		// Tapping the first old book name inserts its short name and a space, before the keys are
		// pressed.
		oldNames.getChildAt(0).performClick();
		for (int key : new int[] { R.id.eim_key_1, R.id.eim_key_2, R.id.eim_key_colon, R.id.eim_key_3,
				R.id.eim_key_semic, R.id.eim_key_space }) {
			activity.findViewById(key).performClick();
		}
		// The keys append their characters literally; the semicolon and space keys together give
		// "; ".
		assertEquals("Бт. 12:3; ", text(activity, R.id.search_edit));
		// Each delete removes one character, so two deletes take off "; ".
		activity.findViewById(R.id.eim_key_delete).performClick();
		activity.findViewById(R.id.eim_key_delete).performClick();
		assertEquals("Бт. 12:3", text(activity, R.id.search_edit));
		activity.findViewById(R.id.eim_key_delete).performClick();
		activity.findViewById(R.id.eim_key_delete).performClick();
		activity.findViewById(R.id.eim_key_delete).performClick();
		activity.findViewById(R.id.eim_key_delete).performClick();
		// Four more deletes take off "12:3" and leave the book name.
		assertEquals("Бт. ", text(activity, R.id.search_edit));
		// a book name goes as a whole
		activity.findViewById(R.id.eim_key_delete).performClick();
		assertEquals("", text(activity, R.id.search_edit));
		newNames.getChildAt(1).performClick();
		activity.findViewById(R.id.eim_key_2).performClick();
		// Enter runs the search and closes the bar.
		activity.findViewById(R.id.eim_key_enter).performClick();
		settle();
		assertEquals("От Марка", text(activity, R.id.reader_book_title));
		assertFalse(bar.isOpened());
		// Reopens the bar from the menu so that the close key can be checked to shut it.
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		activity.findViewById(R.id.eim_key_close).performClick();
		assertFalse(bar.isOpened());
	}

	@Test
	public void answersMenu() {
		MainActivity activity = launch().get();
		HidingPanel bar = activity.findViewById(R.id.search_bar);
		SlidingDrawer drawer = activity.findViewById(R.id.contents);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_exit).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_contents);
		settle();
		// Contents and search exclude each other: opening one closes the other.
		assertTrue(drawer.isOpened());
		assertFalse(bar.isOpened());
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		settle();
		assertFalse(drawer.isOpened());
		assertTrue(bar.isOpened());
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		// startedClass removes the intent it reads, so each menu item's start is checked on its
		// own.
		assertEquals(EditPreferences.class.getName(), startedClass());
		shadowOf(activity).clickMenuItem(R.id.menu_help_manual);
		assertEquals(HelpActivity.class.getName(), startedClass());
		shadowOf(activity).clickMenuItem(R.id.menu_help_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.about_title), shadowOf(about).getTitle().toString());
		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void answersKeys() {
		MainActivity activity = launch().get();
		HidingPanel bar = activity.findViewById(R.id.search_bar);
		SlidingDrawer drawer = activity.findViewById(R.id.contents);
		search(activity, "Быт. 1");
		ListView list = activity.findViewById(R.id.reader_data);
		// The volume keys scroll the list by four fifths of its height, down for volume down and
		// up for volume up; both the down and the up events are reported as handled.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(list.getHeight() * 4 / 5, shadowOf(list).getLastSmoothScrollByDistance());
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(-list.getHeight() * 4 / 5, shadowOf(list).getLastSmoothScrollByDistance());
		drawer.animateOpen();
		settle();
		// The search key opens the search bar and closes the drawer.
		activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		settle();
		assertTrue(bar.isOpened());
		assertFalse(drawer.isOpened());
		drawer.animateOpen();
		settle();
		// back closes the search bar, then the drawer, then the activity
		activity.onBackPressed();
		assertFalse(bar.isOpened());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		settle();
		assertFalse(drawer.isOpened());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restoresSavedState() {
		setPreference("save_state", true);
		ActivityController<MainActivity> controller = launch();
		// Declines the dialog that is showing after launch.
		click(DialogInterface.BUTTON_NEGATIVE);
		search(controller.get(), "Быт. 2-3");
		// Moves on to chapter 3, so the restored chapter differs from the first chapter of the
		// selection.
		swipe(controller.get().findViewById(R.id.reader_data), 250, 20);
		controller.pause().stop().destroy();
		// Built with no intent, as a new start after the saved activity was destroyed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals("Быт. 2-3", text(activity, R.id.search_edit));
		assertEquals("Бытие", text(activity, R.id.reader_book_title));
		assertEquals("Глава г7", text(activity, R.id.reader_chapter_title));
		// without saving, the next start shows nothing, and no first-run dialog
		setPreference("save_state", false);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// Forgets the dialogs of earlier starts, so the null check below sees only this start's
		// dialogs.
		ShadowAlertDialog.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.reader_book)).getChildCount());
		assertTrue(((HidingPanel) activity.findViewById(R.id.search_bar)).isOpened());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void showsStartDialogs() {
		MainActivity activity = launch().get();
		// The first launch leaves the promotion dialog showing; its positive answer opens a market
		// page.
		AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.promo_131_title), shadowOf(promo).getTitle().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=bibcs.android.activity", nextStarted().getDataString());
		// the promotion is shown once; the old dictionary is offered for removal
		PackageInfo old = new PackageInfo();
		old.packageName = "diccs.android.activity";
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		// With the old dictionary package installed, the next start offers to remove it.
		shadowOf(app.getPackageManager()).installPackage(old);
		// Forgets the promotion dialog, so the latest dialog found is the one from the coming
		// start.
		ShadowAlertDialog.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.olddic_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent uninstall = nextStarted();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:diccs.android.activity", uninstall.getDataString());
		// once it is gone, the new dictionary is offered
		shadowOf(app.getPackageManager()).deletePackage("diccs.android.activity");
		// Once the package is deleted, passing back the uninstall result makes the activity go on
		// to the new dictionary's market page.
		shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertEquals(NEW_DICTIONARY, nextStarted().getDataString());
	}
}

/*
 * A Robolectric run that starts the app as a launcher would and prints what it sees instead of
 * asserting. It accepts the first-run dialog, then builds each activity the previous one started
 * until none is left, declines the next dialog and counts the books in both contents lists. With
 * the search system property set, it types the reference, presses search, drains the main looper
 * and prints the book, the chapter and the reader's line texts.
 */
package ev.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a launcher does and prints what the screen shows;
 * -Dsearch=REFERENCE also searches for the reference.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// A positive answer to the first-run dialog starts the unpacking; if no dialog is showing,
		// answerDialog does nothing.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// the started activities in turn: UnpackActivity, then MainActivity
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// The loop leaves activity holding the last one built, which the rest of the run
			// reads.
			activity = Robolectric.buildActivity(startedClass(intent), intent).setup().get();
		}
		// Declines any dialog MainActivity shows on starting, such as the promotion, so it does
		// not stay over the screen.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		ListView oldList = activity.findViewById(R.id.contents_list_old);
		ListView newList = activity.findViewById(R.id.contents_list_new);
		int oldBooks = oldList.getAdapter().getCount(), newBooks = newList.getAdapter().getCount();
		System.out.println("Contents: " + (oldBooks + newBooks) + " books (" + oldBooks + " old testament, "
				+ newBooks + " new testament)");
		String search = System.getProperty("search");
		if (search != null) {
			((TextView) activity.findViewById(R.id.search_edit)).setText(search);
			activity.findViewById(R.id.search_button).performClick();
			// Runs the work posted to the main looper, so the reader is filled before its titles
			// and lines are read.
			ShadowLooper.idleMainLooper();
			System.out.println("Book: " + ((TextView) activity.findViewById(R.id.reader_book_title)).getText());
			System.out.println("Chapter: " + ((TextView) activity.findViewById(R.id.reader_chapter_title)).getText());
			ListView lines = activity.findViewById(R.id.reader_data);
			// the last row is the blank one that ReaderAdapter appends
			for (int i = 0; i < lines.getAdapter().getCount() - 1; i++) {
				View row = lines.getAdapter().getView(i, null, lines);
				System.out.println("Line: " + ((TextView) row.findViewById(R.id.reader_line_text)).getText());
			}
		}
	}

	/** Prints the title of the dialog shown, if any, and presses its button */
	private void answerDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			dialog.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> startedClass(Intent intent) {
		try {
			// The intent names its target only by class name, so the class is loaded by reflection
			// to build the activity.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

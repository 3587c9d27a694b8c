/*
 * Runs the main reading screen: on first launch or when the book data is missing or unreadable it
 * hands over to the unpack screen, and otherwise it loads the book, builds the reader, the
 * contents drawer, the search bar and the custom input panel. A Selection shared across these
 * parts decides what is shown. The search button and the drawer's apply button each rebuild the
 * Selection, and displayCurrentSelection feeds it to the book flipper, which builds book views
 * that in turn build chapter views on demand. onPause saves the search text, the positions and the
 * serialized selection to private preferences, and onStart reads them back along with the user
 * options before anything is shown. Helper dialogs offer a dictionary app for word lookup and the
 * removal of an older one.
 */
package ev.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ev.android.adapter.ContentsAdapter;
import ev.android.adapter.ReaderAdapter;
import ev.android.loader.FileBookLoader;
import ev.android.widget.PageIndex;
import ev.domain.BookLoader;
import ev.domain.TheBook;
import ev.domain.indexing.SearchCode;
import ev.domain.indexing.Selection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tormetec.android.widget.HidingPanel;
import org.tormetec.android.widget.OneViewFlipper;
import org.tormetec.android.widget.SwipeOneViewFlipper;

/**
 * Main program activity
 */
public class MainActivity extends Activity {

	/** Code of the uninstall request dialog */
	private static final int REQUEST_DELETE_OLDDIC = 2;
	/** Name of the save state file */
	private static final String SAVE_STATE_NAME = "ev.android.activity.MainActivity_SaveState";
	/** Line stopper characters */
	private static final String STOPPERS = " ;,-:";

	/** Book viewing flipper */
	private OneViewFlipper bookFlipper;
	/** Chapter viewing flipper */
	private SwipeOneViewFlipper chapterFlipper;
	/** Chapter index control */
	private PageIndex chapterIndex;
	/** Sliding drawer component */
	private SlidingDrawer contents;
	/** Contents apply button component */
	private Button contentsApply;
	/** Contents collapse button component */
	private ImageButton contentsCollapse;
	/** Contents deselect button component */
	private ImageButton contentsDeselect;
	/** Contents expand button component */
	private ImageButton contentsExpand;
	/** Contents drawer handle icon component */
	private ImageView contentsHandleIcon;
	/** Contents list component (new testamant) */
	private ListView contentsNewList;
	/** Counter of selected chapters */
	private TextView contentsSelected;
	/** Contents viewing tab host */
	private TabHost contentsTabHost;
	/** Contents list component (old testamant) */
	private ListView contentsOldList;
	/** Dictionary mode switch */
	private ToggleButton dictEnable;
	/** Toast to be shown when a dictionary word is clicked */
	private Toast dictToast;
	/** Toast word data */
	private TextView dictToastWord;
	/** Extended Input Method panel holder */
	private LinearLayout eim;
	/** Extended Input Method (list for old testament) */
	private LinearLayout eimListOld;
	/** Extended Input Method (list for new testament) */
	private LinearLayout eimListNew;
	/** Text header font */
	private Typeface headerFont;
	/** Splash of the index when showing new chapter (animation) */
	private Animation indexSplash;
	/** Next new page Animation */
	private Animation nextNew;
	/** Next old page Animation */
	private Animation nextOld;
	/** Previous new page Animation */
	private Animation prevNew;
	/** Previous old page Animation */
	private Animation prevOld;
	/** Text body font */
	private Typeface regularFont;
	/** Component - search panel */
	private HidingPanel searchBar;
	/** Component - search button */
	private ImageButton searchButton;
	/** Component - search clear button */
	private ImageButton searchClear;
	/** Component - search text field */
	private EditText searchEdit;
	/** Whole book data */
	private TheBook theBook = null;

	/*-----VOLATILE FIELDS----*/

	/** Current selection */
	private Selection selection = new Selection();
	/** Chapter title */
	private TextView chapterTitle = null;

	/** Current options */
	private Options options = new Options();
	/** Book title */
	private TextView bookTitle = null;
	/** Chapter list contents (read view) */
	private ListView readerList = null;

	/*-----END_OF VOLATILE FIELDS----*/

	private TextView contentsOldTitle = null;

	/**
	 * Tab header views, set by generateTabIndicator in the order the tabs are added; onStart
	 * resizes both to the contents font size, so both must exist before it runs.
	 */
	private TextView contentsNewTitle = null;

	/** Book index to be opened */
	private int startingBookIndex = 0;
	/** Chapter index to be opened */
	private int startingChapterIndex = 0;
	/** Index of the first visible item in the reader list - scroll position */
	private int startingScrollPosition = 0;
	/** Offset of the first visible item in the reader list - scroll position */
	private int startingScrollOffset = 0;

	/**
	 * Dictionary mode switch state change listener
	 */
	private OnCheckedChangeListener dictCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The guard ends a loop: setChecked below fires this listener again, but
			// options.dictmode already matches by then. This listener is shared by the toggle of
			// each book view as it is built, and dictEnable points to the latest one.
			if (isChecked != options.dictmode) {
				options.dictmode = isChecked;
				// There is no reader list before the first chapter is built; when there is one,
				// its adapter gets the changed options so taps on words switch behaviour.
				if (readerList != null) {
					((ReaderAdapter) readerList.getAdapter()).setOptions(options);
				}
				if (dictEnable != null) {
					dictEnable.setChecked(isChecked);
				}
			}
		}
	};

	/**
	 * Checks whether dictionary is installed or not when a word is clicked in the reading window
	 */
	private ReaderAdapter.OnDictClickedListener readerListOnDictClickedListener = new ReaderAdapter.OnDictClickedListener() {
		@Override
		public void dictClicked(String word) {
			// The word is shown in the custom toast before the lookup, so it is visible even when
			// no dictionary answers.
			dictToastWord.setText(word);
			dictToast.show();
			// An implicit intent with a custom action; if no installed app handles it,
			// startActivity throws ActivityNotFoundException and the dialog below offers to get
			// one.
			Intent intent = new Intent("org.example.diccs.SEARCH_WORD");
			intent.putExtra("word", word);
			try {
				startActivity(intent);
				// After a lookup starts, dictionary mode is turned off, so the next tap on the
				// text acts normally.
				dictEnable.setChecked(false);
			} catch (ActivityNotFoundException e) {
				OnClickListener l = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only turns dictionary mode off. Load tries the store app link
						// first, then the web store link, and shows the load-fail toast only when
						// neither can be opened.
						switch(which) {
							case DialogInterface.BUTTON_NEGATIVE :
								dictEnable.setChecked(false);
								break;
							case DialogInterface.BUTTON_POSITIVE :
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, 
											Uri.parse("market://details?id=org.example.diccs.activity")));
								} catch(Exception e) {
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, 
												Uri.parse("https://play.google.com/store/apps/details?id=org.example.diccs.activity")));
									} catch (Exception e1) {
										Toast.makeText(MainActivity.this, R.string.dict_error_loadfail, Toast.LENGTH_LONG).show();
									}
								}
								break;
						}
					}
				};
				new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.dict_notfound_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.dict_notfound_message)
					.setPositiveButton(R.string.dialog_load, l)
					.setNegativeButton(R.string.dialog_cancel, l)
					.show();
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With readAgain false, defaults are written only for keys not set yet, so the user's
		// settings are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// The save-state file doubles as the first-run marker: "rerun" is written when the
		// first-run dialog is accepted and by each onPause that runs with a loaded book.
		SharedPreferences prefs = getSharedPreferences(SAVE_STATE_NAME, MODE_PRIVATE);
		if (!prefs.contains("rerun")) {
			OnClickListener ocl = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons finish this screen, but only accepting stores "rerun" and opens
					// the unpack screen, so declining brings the dialog back on the next launch;
					// setCancelable(false) forces a choice.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						prefs.edit().putBoolean("rerun", true).commit();
						startActivity(new Intent(MainActivity.this, UnpackActivity.class));
					}
					finish();
				}
			};
			new AlertDialog.Builder(this)
				.setTitle(R.string.main_firstrun_title)
				.setMessage(R.string.main_firstrun_message)
				.setPositiveButton(R.string.main_firstrun_ok, ocl)
				.setNegativeButton(R.string.main_firstrun_cancel, ocl)
				.setCancelable(false)
				.show();
		} else {
			// Book data lives in a books folder under the app's external files directory; without
			// it the final else branch goes straight to unpacking.
			if (new File(getExternalFilesDir(null) + "/books").exists()) {

				//Reads the book data ---------------------------------------------------------------------------
				BookLoader loader = new FileBookLoader(getExternalFilesDir(null) + "/books");
				try {
					// Any exception during loading is treated as missing or damaged data and
					// answered with the dialog offering to unpack again.
					theBook = new TheBook(loader);
				} catch (Exception e) {
					theBook = null;
					OnClickListener ocl = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								startActivity(new Intent(MainActivity.this, UnpackActivity.class));
							}
							finish();
						}
					};
					new AlertDialog.Builder(this)
						.setTitle(R.string.unpack_error)
						.setMessage(R.string.unpack_error_notfound)
						.setPositiveButton(R.string.unpack_error_unpack, ocl)
						.setNegativeButton(R.string.unpack_error_close, ocl)
						.setCancelable(false)
						.show();
					// Returning here leaves the views unset. theBook is null, so onStart and
					// onPause skip all view work, and the dialog can't be cancelled, since back,
					// the menu and the search key need the views.
					return;
				}
				//End of read the book data ---------------------------------------------------------------------

				//Set content view and get fonts ----------------------------------------------------------------
				setContentView(R.layout.main);
				// Fonts are loaded once here and shared by every reader, title and toast view
				// built later.
				regularFont = Typeface.createFromAsset(getAssets(), "fonts/Orthodox.ttf");
				headerFont = Typeface.createFromAsset(getAssets(), "fonts/Kathisma.ttf");
				//End of setting content view and getting fonts -------------------------------------------------

				//Loading animations ----------------------------------------------------------------------------
				nextNew = AnimationUtils.loadAnimation(this, R.anim.fly_from_right);
				// The same four animations go to both the book and the chapter flipper, so turning
				// books and turning chapters look alike.
				nextOld = AnimationUtils.loadAnimation(this, R.anim.fly_to_left);
				prevNew = AnimationUtils.loadAnimation(this, R.anim.fly_from_left);
				prevOld = AnimationUtils.loadAnimation(this, R.anim.fly_to_right);
				indexSplash = AnimationUtils.loadAnimation(this, R.anim.index_splash);
				//End of loading animations ---------------------------------------------------------------------

				//Initializing book content ---------------------------------------------------------------------
				bookFlipper = findViewById(R.id.reader_book);
				bookFlipper.setNextNewAnimation(nextNew);
				bookFlipper.setNextOldAnimation(nextOld);
				bookFlipper.setPrevNewAnimation(prevNew);
				bookFlipper.setPrevOldAnimation(prevOld);
				// Non-cyclic: the flipper does not wrap from the last book to the first, and the
				// prev and next buttons of each book view are disabled at the ends to match.
				bookFlipper.setCyclic(false);
				// A press down anywhere on the reader closes an open search bar. It always returns
				// false, so the press still reaches the flippers and lists underneath.
				final OnTouchListener otl = new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (searchBar.isOpened() && (event.getAction() == MotionEvent.ACTION_DOWN)) {
							hideSearchBar();
						}
						return false;
					}
				};
				bookFlipper.setOnTouchListener(otl);
				//Building book views on demand -----------------------------------------------------------------
				bookFlipper.setOnViewChangeListener(new OneViewFlipper.OnViewChangeListener() {
					// Called whenever the flipper needs the view at a position; each call inflates
					// a fresh book view and rebinds bookTitle, chapterIndex, chapterFlipper and
					// dictEnable to it, so those fields always refer to the most recently built
					// book.
					@Override
					public View viewChanged(Integer index) {
						// index is a position in the selection's book list, not a book number;
						// books maps it to the number.
						Integer[] books = selection.getBookNumbers().toArray(new Integer[0]);
						//Creating a new view
						View bookData = getLayoutInflater().inflate(R.layout.reader_book, null);
						//Setup header text
						bookTitle = bookData.findViewById(R.id.reader_book_title);
						// Book title size comes from options.fontBook; onStart resizes the current
						// title when the option changes.
						bookTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontBook);
						bookTitle.setTypeface(headerFont);
						bookTitle.setText(theBook.getMetadata().resolveBookName(books[index]));
						//Setup previous book button
						ImageView prev = bookData.findViewById(R.id.reader_book_prev);
						// With 3 selected books, prev is disabled at index 0, next is disabled at
						// index 2 (2 < 3 - 1 is false), and both are enabled at index 1.
						prev.setEnabled(index > 0);
						prev.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Turning the book also closes the search bar and the contents
								// drawer so they do not cover the new book.
								bookFlipper.showPrevious();
								if (searchBar.isOpened()) {
									hideSearchBar();
								}
								if (contents.isOpened()) {
									contents.animateClose();
								}
							}
						});
						//Setup next book button
						ImageView next = bookData.findViewById(R.id.reader_book_next);
						next.setEnabled(index < books.length - 1);
						next.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same as prev, in the other direction.
								bookFlipper.showNext();
								if (searchBar.isOpened()) {
									hideSearchBar();
								}
								if (contents.isOpened()) {
									contents.animateClose();
								}
							}
						});
						//Getting chapter index widget
						chapterIndex = bookData.findViewById(R.id.reader_index);
						//Initializing chapter content ---------------------------------------------------------------
						//Caching the book number to use in the lower method
						final int book = books[index];
						//Obtaining the swipe flipper component
						chapterFlipper = bookData.findViewById(R.id.reader_chapter);
						// The chapter flipper shares the book flipper's animations and the touch
						// listener that closes the search bar.
						chapterFlipper.setNextNewAnimation(nextNew);
						chapterFlipper.setNextOldAnimation(nextOld);
						chapterFlipper.setPrevNewAnimation(prevNew);
						chapterFlipper.setPrevOldAnimation(prevOld);
						chapterFlipper.setOnTouchListener(otl);
						// Builds one chapter view; index here is a position in this book's chapter
						// list from the selection, mapped to a chapter number through chapters.
						chapterFlipper.setOnViewChangeListener(new OneViewFlipper.OnViewChangeListener() {
							@Override
							public View viewChanged(Integer index) {
								Integer[] chapters = selection.getChapterNumbers(book).toArray(new Integer[0]);
								// The index widget gets the full list of chapter numbers and the
								// current position, and flashes with indexSplash each time a
								// chapter is shown.
								chapterIndex.setData(chapters, index);
								chapterIndex.startAnimation(indexSplash);
								View chapterData = getLayoutInflater().inflate(R.layout.reader_chapter, null);
								chapterTitle = chapterData.findViewById(R.id.reader_chapter_title);
								// The chapter title is one size above the text font: with the
								// default text size of 21 it is 22sp.
								chapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontText + 1);
								chapterTitle.setTypeface(regularFont);
								chapterTitle.setText(theBook.getMetadata()
										.resolveChapterName(book, chapters[index]));
								// Copying in the filtered data
								readerList = chapterData.findViewById(R.id.reader_data);
								// The rows come from theBook.filterChapterData for the current
								// selection, book and chapter number, with options.fullChapter
								// passed along; the adapter also gets the dictionary click
								// listener and the flipper's touch listener.
								readerList.setAdapter(new ReaderAdapter(MainActivity.this, theBook.filterChapterData(
										selection, book, chapters[index], options.fullChapter), options, regularFont, 
										readerListOnDictClickedListener, chapterFlipper.getOnTouchListener()));
								readerList.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										// otl always returns false, so the || never stops early:
										// the search bar check runs, then the chapter flipper's
										// swipe listener always gets the event too, letting a
										// swipe over the text turn chapters.
										return otl.onTouch(v, event) || chapterFlipper.getOnTouchListener().onTouch(v, event);
									}
								});
								// Applies the scroll position restored in onStart, then zeroes it,
								// so only the first chapter built after a restore is scrolled and
								// later chapters open at the top.
								readerList.setSelectionFromTop(startingScrollPosition, startingScrollOffset);
								startingScrollPosition = 0;
								startingScrollOffset = 0;
								// Each newly shown chapter starts with dictionary mode off.
								dictEnable.setChecked(false);
								return chapterData;
							}
						});
						//End of chapter content initialization ------------------------------------------------------
						//Setup the dictionary integration button
						dictEnable = bookData.findViewById(R.id.dict_enable);
						// The toggle is hidden unless dictionary integration is on; the option is
						// read when the book view is built, so a change shows up in the next book
						// view.
						dictEnable.setEnabled(true);
						dictEnable.setOnCheckedChangeListener(dictCheckedChangeListener);
						dictEnable.setChecked(false);
						dictEnable.setVisibility(options.dictionaryIntegr ? View.VISIBLE : View.GONE);
						//Filling the chapter flipper
						chapterFlipper.setData(selection.getChapterNumbers(book).size(), startingChapterIndex);
						startingChapterIndex = 0;
						return bookData;
					}
				});
				//End of book content initialization

				//Dictionary integration: Setup toast message
				dictToastWord = (TextView) getLayoutInflater().inflate(R.layout.dict_toast, null);
				dictToastWord.setTypeface(regularFont);
				dictToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				dictToast.setView(dictToastWord);

				//Initializing contents -------------------------------------------------------------------------
				contents = findViewById(R.id.contents);
				contents.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
					@Override
					public void onScrollStarted() {
						// Bringing the drawer to the front while it is dragged or opened keeps it
						// drawn above the reader.
						contents.bringToFront();
					}

					@Override
					public void onScrollEnded() {
					}

				});
				contents.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						// The handle icon's drawable level follows the drawer: 1 while open, 0
						// when closed.
						contentsHandleIcon.getDrawable().setLevel(1);
						contents.bringToFront();
					}
				});
				contents.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						contentsHandleIcon.getDrawable().setLevel(0);
					}
				});
				contentsTabHost = findViewById(android.R.id.tabhost);
				contentsTabHost.setup();
				// The order of the two addTab calls matters: generateTabIndicator stores the first
				// header as the old title and the second as the new one.
				contentsTabHost.addTab(contentsTabHost.newTabSpec("old")
						.setIndicator(generateTabIndicator(R.string.contents_tab_header_old, 
								R.drawable.contents_handle_icon))
								.setContent(R.id.contents_list_old));
				contentsTabHost.addTab(contentsTabHost.newTabSpec("new")
						.setIndicator(generateTabIndicator(R.string.contents_tab_header_new, 
								R.drawable.contents_handle_icon))
								.setContent(R.id.contents_list_new));
				// Tab 1, the new list, is the one shown at start.
				contentsTabHost.setCurrentTab(1);

				contentsOldList = findViewById(R.id.contents_list_old);
				contentsOldList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						((ContentsAdapter) contentsOldList.getAdapter()).toggleGenericItemSelection(position);
					}
				});

				contentsNewList = findViewById(R.id.contents_list_new);
				contentsNewList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						((ContentsAdapter) contentsNewList.getAdapter()).toggleGenericItemSelection(position);
					}
				});

				contentsHandleIcon = findViewById(R.id.contents_handle_icon);
				contentsSelected = findViewById(R.id.contents_selected_number);

				//Dressing up the apply button
				contentsApply = findViewById(R.id.contents_apply);
				contentsApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Clearing the old selection
						selection.clear();
						// Clearing the search text keeps it from standing beside a drawer
						// selection; the chosen chapters fully replace any search result.
						searchEdit.getText().clear();
						//Copying old chapters to the current selection
						Map<Integer, Set<Integer>> indexes = ((ContentsAdapter)contentsOldList.getAdapter()).getSelectedIndicies();
						for (Integer h : indexes.keySet()) {
							for (Integer i : indexes.get(h)) {
								// Group and child positions are zero-based while SearchCode takes
								// one-based numbers, and the old list starts at book 1: group 0,
								// child 2 becomes SearchCode(1, 3, 0).
								selection.addAll(theBook.transformCode(new SearchCode(h + 1, i + 1, 0)));
							}
						}
						//Copying new chapters to the current selection
						indexes = ((ContentsAdapter)contentsNewList.getAdapter()).getSelectedIndicies();
						for (Integer h : indexes.keySet()) {
							for (Integer i : indexes.get(h)) {
								// The new list starts at book 51: group 0, child 0 becomes
								// SearchCode(51, 1, 0), matching the input panel split below,
								// where books above 50 go to the new panel.
								selection.addAll(theBook.transformCode(new SearchCode(h + 51, i + 1, 0)));
							}
						}
						//Showing the new selection
						displayCurrentSelection();
						contents.animateClose();
					}
				});
				contentsExpand = findViewById(R.id.contents_expand);
				contentsExpand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Expand, collapse and deselect act only on the list of the visible tab: 0
						// is old, 1 is new.
						switch (contentsTabHost.getCurrentTab()) {
							case 0: ((ContentsAdapter)contentsOldList.getAdapter()).expandAll(); break;
							case 1: ((ContentsAdapter)contentsNewList.getAdapter()).expandAll(); break;
							default: break;
						}
					}
				});
				contentsCollapse = findViewById(R.id.contents_collapse);
				contentsCollapse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (contentsTabHost.getCurrentTab()) {
							case 0: ((ContentsAdapter)contentsOldList.getAdapter()).collapseAll(); break;
							case 1: ((ContentsAdapter)contentsNewList.getAdapter()).collapseAll(); break;
							default: break;
						}
					}
				});
				contentsDeselect = findViewById(R.id.contents_deselect);
				contentsDeselect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (contentsTabHost.getCurrentTab()) {
							case 0: ((ContentsAdapter)contentsOldList.getAdapter()).deselectAll(); break;
							case 1: ((ContentsAdapter)contentsNewList.getAdapter()).deselectAll(); break;
							default: break;
						}
					}
				});
				//END of contents init --------------------------------------------------------------------------

				//Setting up search bar -------------------------------------------------------------------------
				searchBar = findViewById(R.id.search_bar);
				//Extended Input Method Panel
				eim = findViewById(R.id.eim);
				searchEdit = findViewById(R.id.search_edit);
				searchButton = findViewById(R.id.search_button);
				searchClear = findViewById(R.id.search_clear);
				// The search bar gets a separate drawable for its hidden state.
				searchBar.setHiddenBackground(getResources().getDrawable(R.drawable.search_hidden));
				searchBar.setOnStateChangeListener(new HidingPanel.OnStateChangedListener() {
					@Override
					public void beforeChange(boolean opened) {
						// When called with opened false, the input is set up for opening: with the
						// custom panel in use the system keyboard is suppressed through TYPE_NULL
						// and the panel is shown, otherwise the panel is hidden and plain text
						// without suggestions is used. A disabled search button means the text is
						// invalid, so it is cleared.
						if (!opened) {
							eim.setVisibility(options.eimUsed ? View.VISIBLE : View.GONE);
							searchEdit.setInputType(options.eimUsed ? 
									InputType.TYPE_NULL : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							if (!searchButton.isEnabled()) {
								searchEdit.setText("");
							}
						}
					}
					@Override
					public void afterChange(boolean opened) {
						// After opening, the field takes focus and the soft keyboard is forced
						// hidden or visible to match the input method option.
						if (opened) {
							searchEdit.requestFocus();
							if (options.eimUsed) {
								getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							} else {
								getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
						}
					}
				});
				// The bar starts hidden with no animation; onStart opens it when there is no
				// selection to show.
				searchBar.hideWithoutAnimation();//Setting default behavior
				searchEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The background level shows the text state: 0 empty, 1 valid, 2 invalid
						// according to checkSearchString. The search button is disabled only for
						// invalid text; empty text leaves it enabled.
						if (s.length() > 0) {
							searchClear.setVisibility(View.VISIBLE);
							if (theBook.checkSearchString(s.toString())) {
								searchEdit.getBackground().setLevel(1);
								searchButton.setEnabled(true);
							} else {
								searchEdit.getBackground().setLevel(2);
								searchButton.setEnabled(false);
							}
						} else {
							searchClear.setVisibility(View.INVISIBLE);
							searchEdit.getBackground().setLevel(0);
							searchButton.setEnabled(true);
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// Any editor action behaves like the search button when it is enabled, and is
				// always consumed, even for invalid text.
				searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (searchButton.isEnabled()) {
							searchButton.performClick();
						}
						return true;
					}
				});
				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A search replaces the whole selection and clears the drawer's ticks so
						// the two never disagree.
						selection.clear();
						((ContentsAdapter)contentsOldList.getAdapter()).deselectAll();
						((ContentsAdapter)contentsNewList.getAdapter()).deselectAll();
						selection.addAll(theBook.parseSearchString(searchEdit.getText().toString()));
						displayCurrentSelection();
						hideSearchBar();
					}
				});
				searchClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchEdit.getText().clear();
					}
				});


				//Filling contents
				contentsOldList.setAdapter(new ContentsAdapter(this, theBook.getMetadata().generateOldContents(), 
						contentsSelected, options));
				// Both lists share the selection counter view and the options object; onStart
				// later pushes updated options into both adapters.
				contentsNewList.setAdapter(new ContentsAdapter(this, theBook.getMetadata().generateNewContents(), 
						contentsSelected, options));

				//Filling EIM panel
				eimListOld = findViewById(R.id.eim_list_old);
				eimListNew = findViewById(R.id.eim_list_new);
				Button b;
				// One button per book, labelled with its shortest name: books 1 to 50 go to the
				// old panel, higher ones to the new. Inflating with eimListOld as parent but
				// attachToRoot false gives the button layout parameters without attaching it, so
				// it can be added to either panel.
				for (int book = 1; book <= theBook.getMetadata().getSize(); book++) {
					b = (Button) getLayoutInflater().inflate(R.layout.eim_item, eimListOld, false);
					b.setText(theBook.getMetadata().getBookShortestName(book));
					if (book <= 50) {
						eimListOld.addView(b);
					} else {
						eimListNew.addView(b);
					}
				}

				//Promotes version 1.3.1
				if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).contains("1.3.1")) {
					OnClickListener promo131Listener = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
								.putBoolean("1.3.1", true)
								.commit();
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Store app link first, then the web store link, then an error
								// toast if neither can be opened.
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, 
											Uri.parse("market://details?id=bibcs.android.activity")));
								} catch (Exception e) {
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, 
												Uri.parse("https://play.google.com/store/apps/details?id=bibcs.android.activity")));
									} catch (Exception e1) {
										Toast.makeText(MainActivity.this, R.string.promo_131_error, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					};
					new AlertDialog.Builder(this)
						.setTitle(R.string.promo_131_title)
						.setIcon(R.drawable.promo_131)
						.setMessage(R.string.promo_131_message)
						.setPositiveButton(R.string.promo_131_positive, promo131Listener)
						.setNegativeButton(R.string.promo_131_negative, promo131Listener)
						.setCancelable(false)
						.show();
					return;
				}

				// getApplicationInfo throws NameNotFoundException when the older dictionary
				// package is not installed, so this dialog only appears when it is; the uninstall
				// result comes back to onActivityResult under REQUEST_DELETE_OLDDIC.
				try {
					//Offers to remove the old dictionary if it is installed
					getPackageManager().getApplicationInfo("diccs.android.activity", 0);
					//clean up old dictionary
					new AlertDialog.Builder(this)
						.setTitle(R.string.olddic_title)
						.setIcon(R.drawable.olddic_icon)
						.setMessage(R.string.olddic_message)
						.setPositiveButton(R.string.olddic_positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, 
										Uri.parse("package:diccs.android.activity"));
								startActivityForResult(uninstallIntent, REQUEST_DELETE_OLDDIC);
							}
						})
						.setNegativeButton(R.string.olddic_negative, null)
						.show();
				} catch (PackageManager.NameNotFoundException e) {
					//DO NOTHING
				}
			} else {
				// Without a books folder, the unpack screen starts and this one closes; theBook
				// stays null, so onStart and onPause do nothing.
				theBook = null;
				startActivity(new Intent(this, UnpackActivity.class));
				finish();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// A null theBook means onCreate built no views (first run, failed load or missing data),
		// so none of them may be touched here.
		if (theBook != null) {
			SharedPreferences prefs = getSharedPreferences(SAVE_STATE_NAME, MODE_PRIVATE);
			searchEdit.setText(prefs.getString("state.search", ""));
			startingBookIndex = prefs.getInt("state.book", 0);
			// onPause writes -1 when a flipper was never built; it is mapped to 0 so the restore
			// starts at the first book.
			startingBookIndex = startingBookIndex == -1 ? 0 : startingBookIndex;
			startingChapterIndex = prefs.getInt("state.chapter", 0);
			// Same -1 mapping for the chapter position.
			startingChapterIndex = startingChapterIndex == -1 ? 0 : startingChapterIndex;
			startingScrollPosition = prefs.getInt("state.scroll.position", 0);
			startingScrollOffset = prefs.getInt("state.scroll.offset", 0);

			List<String> state = new ArrayList<String>();
			// The selection is stored as state.size plus one string per record; record 5 sits
			// under the key state.record00000005, and a missing record reads as an empty string.
			for (int i = 0; i < prefs.getInt("state.size", 0); i++) {
				state.add(prefs.getString(String.format("state.record%08d", i), ""));
			}
			// This replaces the selection built during the previous run of onStart or by the user,
			// so whatever onPause last saved wins.
			selection = Selection.deserialize(state);

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The custom input panel is used only when the input_method option is "1".
			options.eimUsed = prefs.getString("input_method", "").equals("1");
			options.lineNumbers = prefs.getBoolean("line_numbers", false);
			options.fullChapter = prefs.getBoolean("full_chapter", false);
			options.chPericopes = prefs.getBoolean("ch_pericopes", false);
			options.saveState = prefs.getBoolean("save_state", false);
			options.dictionaryIntegr = prefs.getBoolean("dictionary_integr", true);

			// Font sizes are stored as strings and parsed to floats; views already built are
			// resized here, as onStart also runs on the way back from the settings screen.
			options.fontText = Float.valueOf(prefs.getString("font_text", "21"));
			if ((readerList != null) && (readerList.getAdapter() != null)) {
				((ReaderAdapter)readerList.getAdapter()).setOptions(options);
			}
			if (chapterTitle != null) {
				chapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontText + 1);
			}

			// Book title size; default "30" when the option is unset.
			options.fontBook = Float.valueOf(prefs.getString("font_book", "30"));
			if (bookTitle != null) {
				bookTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontBook);
			}

			// Contents size; the adapters and both tab headers take the new options.
			options.fontContents = Float.valueOf(prefs.getString("font_contents", "14"));
			((ContentsAdapter) contentsOldList.getAdapter()).setOptions(options);
			((ContentsAdapter) contentsNewList.getAdapter()).setOptions(options);
			contentsOldTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontContents);
			contentsNewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.fontContents);

			// A non-empty restored selection is shown at the saved positions; otherwise the search
			// bar opens so the user can start, unless the drawer is already open.
			if (!selection.isEmpty()) {
				displayCurrentSelection();
			} else {
				if (!contents.isOpened()) {
					searchBar.show();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the uninstall request of the older dictionary is handled here.
		switch (requestCode) {
			case REQUEST_DELETE_OLDDIC: {
				// If the older package is still installed the uninstall was not done and nothing
				// happens; once it is gone and the newer dictionary is not installed either, its
				// store page opens, store app link first, then web link, then an error toast.
				try {
					//Offers the new dictionary once the old one is gone
					getPackageManager().getApplicationInfo("diccs.android.activity", 0);
				} catch (PackageManager.NameNotFoundException e) {
					try {
						getPackageManager().getApplicationInfo("org.example.diccs.activity", 0);
					} catch (PackageManager.NameNotFoundException e1) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.example.diccs.activity")));
						} catch(Exception e2) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, 
										Uri.parse("https://play.google.com/store/apps/details?id=org.example.diccs.activity")));
							} catch (Exception e3) {
								Toast.makeText(this, R.string.dict_error_loadfail, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}



	/**
	 * Generates a tab header given resource and icon (level) ids
	 * @param text resource ID
	 * @param icon resource ID
	 * @return header view
	 */
	private View generateTabIndicator(int text, int icon) {
		// Each call records its header: the first becomes contentsOldTitle and every later one
		// contentsNewTitle, which ties the fields to the addTab order in onCreate.
		TextView result = (TextView) getLayoutInflater().inflate(R.layout.contents_tab_header, null);
		result.setText(getString(text));
		if (contentsOldTitle == null) {
			contentsOldTitle = result;
		} else {
			contentsNewTitle = result;
		}
		return result;
	}

	/**
	 * Displays the current selection. After this operation the selected range is shown in the reader view. 
	 * The selection itself is not changed though. 
	 */
	private void displayCurrentSelection() {
		// The selection is cached in the book before setData, since setData leads to building the
		// first book view, which filters chapter data from it.
		theBook.cache(selection);
		bookFlipper.setData(selection.getBookNumbers().size(), startingBookIndex);
		// startingBookIndex applies only to the first display after a restore; later selections
		// open at their first book.
		startingBookIndex = 0;
	}

	/**
	 * Hides the search bar (and the keyboard if the EIM panel is not used)
	 */
	private void hideSearchBar() {
		// The soft keyboard is only hidden when the system keyboard is in use; with the custom
		// panel it was never shown.
		if (!options.eimUsed) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		searchBar.hide();
	}


	/*--------------------------------MENU ----------------------------*/
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated from the application context, and the return value of super decides
		// whether it is shown.
		new MenuInflater(getApplication()).inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_search: 
				// The search item closes the drawer first so the bar is not hidden behind it.
				if (contents.isOpened()) {
					contents.animateClose();
				}
				searchBar.show();
				break;
			case R.id.menu_contents: 
				// Opening the contents closes the search bar and its keyboard first; an already
				// open drawer is left as it is.
				if (!contents.isOpened()) {
					hideSearchBar();
					contents.animateOpen();
				}
				break;
			case R.id.menu_settings: 
				// The search bar is closed before settings open; onStart reapplies the changed
				// options on return.
				hideSearchBar();
				startActivity(new Intent(this, EditPreferences.class));
				break;
			case R.id.menu_help_manual: 
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case R.id.menu_help_about: 
				// The about dialog can be closed by back or a tap outside it.
				View layout = getLayoutInflater().inflate(R.layout.about, null);
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(R.string.about_title);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setView(layout);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case R.id.menu_exit:
				finish();
				break; 
			default: return super.onOptionsItemSelected(item);
		}
		// Every handled item returns true; unknown ones go to super.
		return true;
	}
	/*--------------------------------END OF MENU ----------------------------*/

	/**
	 * Inserts the given char sequence into the search text at the cursor position
	 * @param text text to be committed
	 */
	private void commitText(CharSequence text) {
		// Inserts at the cursor start; text under a selection is not replaced.
		int position = searchEdit.getSelectionStart();
		searchEdit.getText().insert(position, text);
	}

	/**
	 * Handler for tapping the EIM panel keys
	 * @param v view that invoked the event
	 */
	public void eimKey(View v) {
		// Focus first so inserts and deletes act on the search field; digit and separator keys
		// type their own label.
		searchEdit.requestFocus();
		switch (v.getId()) {
			case R.id.eim_key_0 :
			case R.id.eim_key_1 :
			case R.id.eim_key_2 :
			case R.id.eim_key_3 :
			case R.id.eim_key_4 :
			case R.id.eim_key_5 :
			case R.id.eim_key_6 :
			case R.id.eim_key_7 :
			case R.id.eim_key_8 :
			case R.id.eim_key_9 :
			case R.id.eim_key_space :
			case R.id.eim_key_colon :
			case R.id.eim_key_minus :
			case R.id.eim_key_comma :
			case R.id.eim_key_semic : commitText(((Button)v).getText()); break;
			case R.id.eim_key_settings: 
				hideSearchBar();
				startActivity(new Intent(this, EditPreferences.class));
				break;
			case R.id.eim_key_delete :
				int position = searchEdit.getSelectionStart();
				String text = searchEdit.getText().toString();
				// -999 marks that no book name ends at the cursor.
				int n = -999;
				// A book name is recognised by ". " or "." just before the cursor, as eimName
				// inserts them.
				if ((position > 1) && text.subSequence(position - 2, position).equals(". ")) {
					n = position - 2;
				} else if ((position > 0) && text.subSequence(position - 1, position).equals(".")) {
					n = position - 1;
				}
				if (n != -999) {
					//Deleting the whole book name back to the previous stopper
					for (; (n > -1) && (STOPPERS.indexOf(text.charAt(n)) == -1); n--);
					searchEdit.getText().delete(n + 1, position);
				} else {
					// Otherwise a single character before the cursor is removed; at position 0
					// nothing happens.
					if (position > 0) {
						searchEdit.getText().delete(position - 1, position);
					}
				}
				break;
			case R.id.eim_key_close : hideSearchBar(); break;
			// Enter searches only when the current text is valid.
			case R.id.eim_key_enter : if (searchButton.isEnabled()) searchButton.performClick(); break;
		}
	}

	/**
	 * Handler for the EIM names (buttons)
	 * @param v view
	 */
	public void eimName(View v) {
		// Book name buttons insert their label plus ". ", the ending the delete key looks for to
		// remove a whole name at once.
		commitText(((Button)v).getText() + ". ");

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The theBook guard matches onStart: without a loaded book there are no views to read and
		// nothing is saved.
		if (theBook != null) {
			SharedPreferences prefs = getSharedPreferences(SAVE_STATE_NAME, MODE_PRIVATE);
			Editor editor = prefs.edit();
			// clear wipes every key and then "rerun" is written back; with saveState off only
			// "rerun" stays, so the next onStart finds an empty selection and opens the search
			// bar.
			editor.clear();
			editor.putBoolean("rerun", true);
			if (options.saveState) {
				//Writing the search string data
				editor.putString("state.search", searchEdit.getText().toString());
				//Writing the book and chapter indexes
				editor.putInt("state.book", bookFlipper == null ? -1 : bookFlipper.getDisplayedChild());
				editor.putInt("state.chapter", chapterFlipper == null ? -1 : chapterFlipper.getDisplayedChild());
				//Writing scroll position
				editor.putInt("state.scroll.position", readerList == null ? 0 : readerList.getFirstVisiblePosition());
				// The offset is the top of the first visible row in pixels, so the restore brings
				// back a partly scrolled row too; without any child it is 0.
				editor.putInt("state.scroll.offset", (readerList == null || readerList.getChildAt(0) == null) ? 0 : readerList.getChildAt(0).getTop());
				//Saving the selection state
				List<String> state = Selection.serialize(selection);
				editor.putInt("state.size", state.size());
				for (int i = 0; i < state.size(); i++) {
					editor.putString(String.format("state.record%08d", i), state.get(i));
				}
			}
			editor.commit();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back closes the search bar first, then the drawer, and only then leaves the screen.
		if (searchBar.isOpened()) {
			hideSearchBar();
		} else if (contents.isOpened()) {
			contents.animateClose();
		} else {
			super.onBackPressed();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 acts once per press and ignores auto-repeat; the key is still passed
		// to super.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
			if (contents.isOpened()) {
				contents.animateClose();
			}
			searchBar.show();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys scroll the reader by four fifths of its height over 2000 ms: a 1000 px list
		// moves 800 px, up or down.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					if ((readerList != null) && (readerList.getAdapter() != null)) {
						readerList.smoothScrollBy(-readerList.getHeight() * 4 / 5,2000);
					}
					// Consumed even without a reader list, so the volume never changes on this
					// screen.
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if ((readerList != null) && (readerList.getAdapter() != null)) {
						readerList.smoothScrollBy(readerList.getHeight() * 4 / 5,2000);
					}
					return true;
			}
		}
		// The matching key-up events are consumed too, so neither half of a volume press reaches
		// the system.
		if ((event.getAction() == KeyEvent.ACTION_UP) && 
		    ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN))) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}

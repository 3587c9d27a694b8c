/*
 * Checks TheBook against the sample books in the assets folder, loaded by FileBookLoader: grammar
 * checks and parsing of search strings, expansion of codes whose chapter or line is 0, filtering
 * of a chapter's lines with or without ghost lines, failure on an empty folder, and
 * Util.getCSNumber. Parse results are compared as text through codes, which writes each SearchCode
 * as book.chapter.line. Each test that reads line text first passes its selection to cache, then
 * calls filterChapterData.
 */
package ev.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ev.android.loader.FileBookLoader;
import ev.domain.indexing.SearchCode;
import ev.domain.indexing.Selection;
import ev.domain.meta.Util;
import ev.domain.storage.Line;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Rules of the domain model over the sample books: book 1 "Быт", "Бт", "Gen" has 12 chapters of 3 lines */
public class TheBookTest {

	/**
	 * The path is relative, so the tests must run with the project root as the working directory.
	 */
	private static final String BOOKS = "src/main/assets/books";

	private final TheBook book = new TheBook(new FileBookLoader(BOOKS));

	/**
	 * The constructor declares Exception because constructing TheBook in the field above can
	 * throw, as failsOnMissingData shows.
	 */
	public TheBookTest() throws Exception {
	}

	@Test
	public void checksTheGrammar() {
		// Valid forms include lowercase names, abbreviations, the Latin name, a bare book name,
		// spaces around every separator, and a reference after ';' that keeps the previous book.
		for (String valid : new String[] { "Быт. 1", "быт 2:1-2, 3", "Быт. 1-3; 5:2", "Gen. 12", "Быт.",
				" Бт . 12 : 3 ; 4 - 5 ", "Быт. 1; Мф. 2:1; 1-2" }) {
			assertTrue(valid, book.checkSearchString(valid));
		}
		for (String invalid : new String[] { "Быт. 13", "Быт. 1:4", "Быт. 2:3-1", "1:2", "Быт. 1;", "Xyz. 1",
				"Быт. 0", "Быт. 3-2", "Быт. 1:", "Быт. 1:1,", "Быт. 1 2", "Быт. 1!", "Быт. 99999999999" }) {
			assertFalse(invalid, book.checkSearchString(invalid));
		}
	}

	@Test
	public void parsesTheLinesSelected() {
		assertEquals("1.2.2 1.2.3 1.3.1 1.3.2 1.3.3", codes(book.parseSearchString("быт 2:2-3; 3")));
		assertEquals("51.1.1 51.2.1 51.2.2 51.2.3", codes(book.parseSearchString("Мф. 1:1; 2")));
		// A bare book name expands to all 12 × 3 = 36 lines.
		assertEquals(36, book.parseSearchString("Gen").size());
		// Blank and invalid input both return an empty list and do not throw.
		assertEquals("", codes(book.parseSearchString("  ")));
		assertEquals("", codes(book.parseSearchString("Быт. 13")));
	}

	@Test
	public void expandsWholeChaptersAndBooks() {
		assertEquals("2.1.1 2.1.2 2.1.3", codes(book.transformCode(new SearchCode(2, 1, 0))));
		assertEquals("52.1.1 52.1.2 52.1.3 52.2.1 52.2.2 52.2.3", codes(book.transformCode(new SearchCode(52, 0, 0))));
		assertEquals("3.2.2", codes(book.transformCode(new SearchCode(3, 2, 2))));
	}

	@Test
	public void filtersChapterData() {
		Selection selection = new Selection();
		selection.addAll(book.parseSearchString("Быт. 1:2; 2:1"));
		book.cache(selection);
		List<Line> lines = book.filterChapterData(selection, 1, 1, false);
		assertEquals(1, lines.size());
		assertEquals("в7", lines.get(0).getNumber());
		assertEquals("Бытие, глава 1, стих 2.", lines.get(0).getText());
		assertFalse(lines.get(0).isGhost());
		lines = book.filterChapterData(selection, 1, 1, true);
		assertEquals(3, lines.size());
		assertEquals("{Зач._1} Бытие, глава 1, стих 1.", lines.get(0).getText());
		assertArrayEquals(new boolean[] { true, false, true },
				new boolean[] { lines.get(0).isGhost(), lines.get(1).isGhost(), lines.get(2).isGhost() });
	}

	@Test
	public void failsOnMissingData() throws Exception {
		File folder = Files.createTempDirectory("books").toFile();
		try {
			// An empty folder makes the constructor throw with the message "No data found!".
			new TheBook(new FileBookLoader(folder.getPath()));
			fail();
		} catch (Exception e) {
			assertEquals("No data found!", e.getMessage());
		}
		// a book without its chapter files loads, and its lines read empty
		new File(folder, "book001").mkdir();
		// Only book.properties is copied, so no chapter file exists and the line's text comes back
		// empty.
		Files.copy(new File(BOOKS, "book001/book.properties").toPath(), new File(folder, "book001/book.properties").toPath());
		TheBook partial = new TheBook(new FileBookLoader(folder.getPath()));
		Selection selection = new Selection();
		selection.addAll(partial.parseSearchString("Gen. 1:1"));
		partial.cache(selection);
		assertEquals("", partial.filterChapterData(selection, 1, 1, false).get(0).getText());
	}

	@Test
	public void writesChurchSlavonicNumbers() {
		String[] expected = { "\u04547", "\u04327i", "\u043c7", "\u043c7\u0437", "\u04407", "t&", "t&i", "t&\u0454",
				"\u0442\u043c7\u0454" };
		int[] numbers = { 5, 12, 40, 47, 100, 800, 810, 805, 345 };
		for (int i = 0; i < numbers.length; i++) {
			// The number is the assertion message, and expected strings pair with numbers by
			// index.
			assertEquals(Integer.toString(numbers[i]), expected[i], Util.getCSNumber(numbers[i]));
		}
	}

	/** Codes as "book.chapter.line" separated by spaces */
	private static String codes(List<SearchCode> codes) {
		// Codes keep the order of the list.
		List<String> result = new ArrayList<String>();
		for (SearchCode code : codes) {
			result.add(code.getBook() + "." + code.getChapter() + "." + code.getLine());
		}
		return String.join(" ", result);
	}
}

package ev.domain.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Meta data of all books */
public class MetaData {

	/**
	 * Every accessor takes a 1-based book number, which is a position in this list in the order
	 * books were added.
	 */
	private List<BookMetaData> books;
	
	/** Constructor */
	public MetaData() {
		books = new ArrayList<BookMetaData>();
	}

	/** Adds BookMetaData */
	public void add(BookMetaData book) {
		books.add(book);
	}
	
	/** Returns book name in Church Slavonic */
	public String resolveBookName(Integer book) {
		return books.get(book - 1).getName_cs();
	}
	
	/** Returns chapter name in Church Slavonic */
	public String resolveChapterName(Integer book, Integer chapter) {
		return String.format("%s %s", books.get(book - 1).getChapterName_cs(), Util.getCSNumber(chapter));
	}
	
	/** Returns line number string in Church Slavonic */
	public String resolveLineNumber(Integer line) {
		return Util.getCSNumber(line);
	}
	
	/** Returns book count */
	public int getSize() {
		return books.size();
	}
	
	/** Returns chapters count by index */
	public int getBookSize(int book) {
		return books.get(book - 1).getBookSize();
	}
	
	/** Returns chapter size by index */
	public int getChapterSize(int book, int chapter) {
		return books.get(book - 1).getChapterSize(chapter);
	}
	
	/** Returns book short names */
	public Set<String> getBookShortNames(int book) {
		return books.get(book - 1).getShortNames();
	}
	
	/** Returns book index by its short name */
	public int getBookIndexByShortName(String shortName) {
		for (int i = 0; i < books.size(); i++) {
			// The first book owning the name wins. The result is 1-based, and -1 means no match.
			if (books.get(i).checkShortName(shortName)) return i + 1;
		}
		return -1;
	}
	
	/** Returns name by book index */
	public String getBookName(int book) {
		return books.get(book - 1).getName();
	}
	
	/** Returns shortest name by book index */
	public String getBookShortestName(int book) {
		return books.get(book - 1).getShortestName();
	}

	/** Returns name by chapter index */
	public String getChapterName(int book, int chapter) {
		// Uses a plain decimal chapter number, unlike resolveChapterName.
		return String.format("%s %d", books.get(book - 1).getChapterName(), chapter);
	}

	/** Generates Old Testament contents */
	public Map<String, List<String>> generateOldContents() {
		return generateContents(1, 50);
	}

	/** Generates New Testament contents */
	public Map<String, List<String>> generateNewContents() {
		return generateContents(51, 77);
	}
	
	/** Generates Bible contents */
	private Map<String, List<String>> generateContents(int from, int to) {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		// Bounds are clamped to the loaded books, so a list shorter than the requested range just
		// yields fewer entries.
		int b = Math.max(from, 1);
		int e = Math.min(to, getSize());
		while (b <= e) {
			// Any failure while reading a book ends the loop, and the books gathered so far are
			// still returned.
			try {
				List<String> list = new ArrayList<String>();
				for (int i = 1; i <= getBookSize(b); i++) {
					list.add(getChapterName(b, i));
				}
				// getBookName reads b before the increment. When books share a name, the later
				// list replaces the earlier one.
				result.put(getBookName(b++), list);
			} catch (Exception ex) {
				break;
			}
		}
		return result;
	}

}

/*
 * Holds the meta data of all books and the cached text of the current selection, and turns
 * reference strings into codes of single lines. The loader supplies both: the meta data once in
 * the constructor, and the line text on each cache call. parse does the work for checkSearchString
 * and parseSearchString, using transformCode and the meta data sizes. filterChapterData reads
 * whatever the last cache call loaded, so cache must be called with the selection first.
 */
package ev.domain;

import ev.domain.indexing.SearchCode;
import ev.domain.indexing.Selection;
import ev.domain.meta.MetaData;
import ev.domain.storage.Cache;
import ev.domain.storage.Line;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The whole book: its meta data, the lines of the current selection and the search by reference */
public class TheBook {

	/** One part of a search string: [name[.]] [chapter[-chapter] | chapter:ranges] */
	private static final Pattern PART = Pattern.compile(
			"\\s*(?:(\\d*\\p{L}+)\\s*\\.?)?\\s*(?:(\\d+)\\s*(?:-\\s*(\\d+)|:([\\d\\s,-]+))?)?\\s*");
	/** One range of lines: line[-line] */
	private static final Pattern RANGE = Pattern.compile("\\s*(\\d+)\\s*(?:-\\s*(\\d+))?\\s*");

	/** Source of the data */
	private BookLoader loader;
	/** Meta data of all books */
	private MetaData metadata;
	/** Lines of the current selection */
	private Cache cache = new Cache();

	/** Constructor, loads the meta data */
	public TheBook(BookLoader loader) throws Exception {
		this.loader = loader;
		this.metadata = loader.loadMetaData();
	}

	/** Accessor of metadata */
	public MetaData getMetadata() {
		return metadata;
	}

	/** Loads the lines of the selection; on a failure the cache is left empty */
	public void cache(Selection selection) {
		// Any failure, not only I/O, replaces the cache with an empty one, so filterChapterData
		// still runs but reads from an empty cache.
		try {
			cache = loader.loadCache(selection);
		} catch (Exception e) {
			cache = new Cache();
		}
	}

	/** Expands a code of a whole book (chapter 0) or chapter (line 0) into codes of single lines */
	public List<SearchCode> transformCode(SearchCode code) {
		List<SearchCode> result = new ArrayList<SearchCode>();
		if (code.getChapter() == 0) {
			for (int ch = 1; ch <= metadata.getBookSize(code.getBook()); ch++) {
				result.addAll(transformCode(new SearchCode(code.getBook(), ch, 0)));
			}
		} else if (code.getLine() == 0) {
			for (int l = 1; l <= metadata.getChapterSize(code.getBook(), code.getChapter()); l++) {
				result.add(new SearchCode(code.getBook(), code.getChapter(), l));
			}
		} else {
			result.add(code);
		}
		return result;
	}

	/** Returns the selected lines of a chapter, or all its lines with the unselected ones as ghosts */
	public List<Line> filterChapterData(Selection selection, int book, int chapter, boolean fullChapter) {
		List<Line> result = new ArrayList<Line>();
		// Lines count from 1. The ghost flag is set for every line outside the selection, so with
		// fullChapter false no ghosts appear. The number shown comes from resolveLineNumber.
		Set<Integer> selected = selection.getLineNumbers(book, chapter);
		for (int l = 1; l <= metadata.getChapterSize(book, chapter); l++) {
			if (fullChapter || selected.contains(l)) {
				result.add(new Line(metadata.resolveLineNumber(l), cache.getLine(book, chapter, l), !selected.contains(l)));
			}
		}
		return result;
	}

	/** Checks if the search string is a valid reference */
	public boolean checkSearchString(String search) {
		return parse(search) != null;
	}

	/** Returns the codes of the single lines selected by the search string */
	public List<SearchCode> parseSearchString(String search) {
		List<SearchCode> result = parse(search);
		return result == null ? new ArrayList<SearchCode>() : result;
	}

	/** Parses parts separated by ";", a part without a name continues the book before; null if invalid */
	private List<SearchCode> parse(String search) {
		List<SearchCode> result = new ArrayList<SearchCode>();
		// A blank string is valid and selects nothing, unlike a string such as ";" whose empty
		// parts fail.
		if (search.trim().length() == 0) {
			return result;
		}
		// book carries over from part to part; -1 means no book yet, so a first part without a
		// name fails.
		int book = -1;
		try {
			// The -1 limit keeps trailing empty parts, so "Быт. 1;" is rejected rather than the
			// empty tail being dropped.
			for (String part : search.split(";", -1)) {
				Matcher m = PART.matcher(part);
				// PART also matches an empty or blank part, so the check for a name or a chapter
				// is what rejects it.
				if (!m.matches() || (m.group(1) == null && m.group(2) == null)) {
					return null;
				}
				// A name that resolves to -1 fails the part, the same as a missing book.
				book = m.group(1) == null ? book : metadata.getBookIndexByShortName(m.group(1));
				if (book == -1) {
					return null;
				}
				// A name alone selects the whole book, e.g. "Быт.".
				if (m.group(2) == null) {
					result.addAll(transformCode(new SearchCode(book, 0, 0)));
					continue;
				}
				int chapter = Integer.parseInt(m.group(2));
				int last = m.group(3) == null ? chapter : Integer.parseInt(m.group(3));
				// Example: "Исх. 2" gives chapter 2 and last 2; "2-5" needs 5 to be within the
				// book size; a reversed range such as "5-2", or chapter 0, fails.
				if (chapter < 1 || last < chapter || last > metadata.getBookSize(book)) {
					return null;
				}
				// Without ":", a chapter or chapter range selects whole chapters. Groups 3 and 4
				// are alternatives, so line ranges apply only to a single chapter.
				if (m.group(4) == null) {
					for (int ch = chapter; ch <= last; ch++) {
						result.addAll(transformCode(new SearchCode(book, ch, 0)));
					}
					continue;
				}
				for (String range : m.group(4).split(",", -1)) {
					Matcher r = RANGE.matcher(range);
					if (!r.matches()) {
						return null;
					}
					int line = Integer.parseInt(r.group(1));
					int end = r.group(2) == null ? line : Integer.parseInt(r.group(2));
					if (line < 1 || end < line || end > metadata.getChapterSize(book, chapter)) {
						return null;
					}
					for (int l = line; l <= end; l++) {
						result.add(new SearchCode(book, chapter, l));
					}
				}
			}
		} catch (NumberFormatException e) {
			// a number too long for an int is out of every range
			return null;
		}
		return result;
	}

}

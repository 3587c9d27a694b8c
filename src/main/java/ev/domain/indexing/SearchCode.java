/*
 * Reference to a line by book, chapter and line number, fixed at construction. A zero acts as a
 * wildcard that TheBook.transformCode expands into codes of single lines; no range is checked
 * here.
 */
package ev.domain.indexing;

/** Reference to one line; a 0 chapter means the whole book, a 0 line the whole chapter */
public class SearchCode {

	/** Book number */
	private int book;
	/** Chapter number */
	private int chapter;
	/** Line number */
	private int line;

	/** Constructor */
	public SearchCode(int book, int chapter, int line) {
		this.book = book;
		this.chapter = chapter;
		this.line = line;
	}

	/** Accessor of book */
	public int getBook() {
		return book;
	}

	/** Accessor of chapter */
	public int getChapter() {
		return chapter;
	}

	/** Accessor of line */
	public int getLine() {
		return line;
	}

}

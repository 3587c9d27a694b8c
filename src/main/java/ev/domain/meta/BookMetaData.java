package ev.domain.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Meta data of any given Bible book */
public class BookMetaData {

	/** Chapter term */
	private String chapterName;
	/** Chapter term in Church Slavonic */
	private String chapterName_cs;
	
	/** Name */
	private String name;
	/** Name in Church Slavonic */
	private String name_cs;
	
	/** Sizes of the chapters of current book */
	private List<Integer> chapterSizes;

	/** Set of possible short names */
	private Set<String> shortNames;
	/** Shortest possible name */
	private String shortestName;
	
	/** Constructor */
	public BookMetaData() {
		// Chapter sizes are kept in the order they were added. Chapter numbers are 1-based
		// positions in this list.
		chapterSizes = new ArrayList<Integer>();
		shortNames = new HashSet<String>();
	}
	
	/** Accessor of chapterName */
	public String getChapterName() {
		return chapterName;
	}

	/** Modifier of chapterName */
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	/** Accessor of chapterName_cs */
	public String getChapterName_cs() {
		return chapterName_cs;
	}

	/** Modifier of chapterName_cs */
	public void setChapterName_cs(String chapterName_cs) {
		this.chapterName_cs = chapterName_cs;
	}
	
	/** Accessor of name */
	public String getName() {
		return name;
	}
	
	/** Modifier of name */
	public void setName(String name) {
		this.name = name;
	}
	
	/** Accessor of name_cs */
	public String getName_cs() {
		return name_cs;
	}

	/** Modifier of name_cs */
	public void setName_cs(String name_cs) {
		this.name_cs = name_cs;
	}

	/** Returns book size */
	public int getBookSize() {
		return chapterSizes.size();
	}

	/** Adds new chapter to book */
	public void addChapter(int size) {
		chapterSizes.add(size);
	}
	
	/** Returns size of chapter by index */
	public int getChapterSize(int chapter) {
		// Chapter 1 reads index 0. A number outside 1..getBookSize() throws.
		return chapterSizes.get(chapter - 1);
	}
	
	/** Adds new short name, updating shortest name if necessary */
	public void addShortName(String shortName, boolean foreign) {
		// Names are stored lower-cased so that checkShortName matches regardless of case.
		shortNames.add(shortName.toLowerCase());
		// Foreign names can be matched but never become the shortest name. The shortest name keeps
		// its original casing, and on equal length the first one added stays.
		if (!foreign && (shortestName == null || shortName.length() < shortestName.length())) {
			shortestName = shortName;
		}
	}
	
	/** Checks if short name is present */
	public boolean checkShortName(String shortName) {
		return shortNames.contains(shortName.toLowerCase());
	}

	/** Getter of short names */
	public Set<String> getShortNames() {
		// Returns the live set, so callers can change it.
		return shortNames;
	}

	/** Getter of shortest name */
	public String getShortestName() {
		return shortestName;
	}
	
}

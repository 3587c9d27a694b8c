/*
 * Holds strings keyed by book, chapter and line in nested sorted maps. Levels must be created in
 * order: addChapter needs its book and addLine needs its chapter, or a NullPointerException
 * follows. addBook replaces an existing book and drops its chapters. getLine returns an empty
 * string when any level is missing.
 */
package ev.domain.storage;

import java.util.Map;
import java.util.TreeMap;

/** Hierarchy of structures to hold frequently used values in memory */
public class Cache {
	
	private Map<Integer, Map<Integer, Map<Integer, String>>> data;
	
	public Cache() {
		data = new TreeMap<Integer, Map<Integer, Map<Integer, String>>>();
	}

	public void addBook(Integer book) {
		data.put(book, new TreeMap<Integer, Map<Integer, String>>());
	}

	public void addChapter(Integer book, Integer chapter) {
		data.get(book).put(chapter, new TreeMap<Integer, String>());
	}

	public void addLine(Integer book, Integer chapter, Integer line, String string) {
		data.get(book).get(chapter).put(line, string);
	}

	public String getLine(Integer book, Integer chapter, Integer line) {
		if (!data.containsKey(book) || !data.get(book).containsKey(chapter) 
			|| !data.get(book).get(chapter).containsKey(line)) {
			return "";
		} else {
			return data.get(book).get(chapter).get(line);
		}
	}

}

/*
 * Keeps a set of book, chapter and line number triples in nested sorted maps, so every walk yields
 * them in ascending order and a repeated triple is stored once. Triples are added and removed one
 * at a time. serialize turns the set into "b,c,l" strings and deserialize rebuilds it through add.
 * Inner levels are created on demand and dropped when emptied, so no book keeps an empty chapter
 * map.
 */
package ev.domain.indexing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Selection {

	private Map<Integer, Map<Integer, Set<Integer>>> data;
	
	public Selection() {
		data = new TreeMap<Integer, Map<Integer,Set<Integer>>>();
	}
	
	/**
	 * Generates codes from Selection object
	 */
	public static List<String> serialize(Selection selection) {
		List<String> result = new ArrayList<String>();
		for (Integer b : selection.getBookNumbers()) {
			for (Integer c : selection.getChapterNumbers(b)) {
				for (Integer l : selection.getLineNumbers(b, c)) {
					result.add(String.format("%d,%d,%d", b, c, l));
				}
			}
		}
		return result;
	}
	
	/**
	 * Generates Selection object from codes
	 */
	public static Selection deserialize(List<String> strings) {
		Selection result = new Selection();
		for (String s : strings) {
			// The limit of 3 leaves any extra commas in the third part, which then fails
			// Integer.valueOf; " 1, 2,3" trims to 1, 2 and 3.
			String[] parts = s.split(",", 3);
			result.add(new SearchCode(Integer.valueOf(parts[0].trim()), 
					Integer.valueOf(parts[1].trim()), Integer.valueOf(parts[2].trim())));
		}
		return result;
	}
	
	public void add(SearchCode code) {
		if (!data.containsKey(code.getBook())) data.put(code.getBook(), new TreeMap<Integer, Set<Integer>>());
		if (!data.get(code.getBook()).containsKey(code.getChapter())) data.get(code.getBook()).put(code.getChapter(), new TreeSet<Integer>());
		data.get(code.getBook()).get(code.getChapter()).add(code.getLine());
	}
	
	public void addAll(List<SearchCode> codes) {
		for (SearchCode code : codes) {
			add(code);
		}
	}
	
	public void remove(SearchCode code) {
		// The book and chapter must already be present, otherwise get returns null and this throws
		// NullPointerException.
		data.get(code.getBook()).get(code.getChapter()).remove(code.getLine());
		if (data.get(code.getBook()).get(code.getChapter()).isEmpty()) {
			data.get(code.getBook()).remove(code.getChapter());
		}
		if (data.get(code.getBook()).isEmpty()) {
			data.remove(code.getBook());
		}
	}
	
	public void removeAll(List<SearchCode> codes) {
		for (SearchCode code : codes) {
			remove(code);
		}
	}
	
	public void clear() {
		data.clear();
	}
	
	/**
	 * Returns the map's live key view, so later add or remove calls show through it.
	 */
	public Set<Integer> getBookNumbers() {
		return data.keySet();
	}
	
	public Set<Integer> getChapterNumbers(Integer book) {
		return data.get(book).keySet();
	}
	
	public Set<Integer> getLineNumbers(Integer book, Integer chapter) {
		return data.get(book).get(chapter);
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

}

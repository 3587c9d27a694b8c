/*
 * Reads book metadata and chapter text from a directory tree of numbered book folders.
 * loadMetaData walks book001, book002 and so on, building a BookMetaData from each folder's
 * book.properties until the first missing folder. loadCache then reads the chapter files for the
 * books and chapters in a Selection, storing each line under its book, chapter and line number.
 */
package ev.android.loader;

import ev.domain.BookLoader;
import ev.domain.indexing.Selection;
import ev.domain.meta.BookMetaData;
import ev.domain.meta.MetaData;
import ev.domain.storage.Cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * File loader implementation</br>
 * The whole bible is represented by book*** directories
 * Each book's directory contains ch***.txt files with chapter text inside
 * Each book's directory contains a book.properties file which helps to compose BookMetaData object 
 */
public class FileBookLoader implements BookLoader {
	
	private final String GLOBAL_PATH;
	
	public FileBookLoader(String globalPath) {
		this.GLOBAL_PATH = globalPath;
	}
	
	@Override
	public MetaData loadMetaData() throws Exception {		
		MetaData result = new MetaData();
		Properties props = new Properties();
		// Scanning stops at the first gap. With book001 to book003 present and book004 absent,
		// three books load and any later folders are ignored.
		for (int b = 1;; b++) {
			// For example, b = 7 gives GLOBAL_PATH/book007/book.properties.
			File f = new File(String.format("%s/book%03d/book.properties", GLOBAL_PATH, b));
			if (f.exists()) {
				BookMetaData bm = new BookMetaData();
				// One Properties object is reused, so clearing it stops keys from the previous
				// book leaking into this one.
				props.clear();
				FileInputStream in = new FileInputStream(f);
				props.load(in);
				in.close();
				bm.setName(props.getProperty("book.name", ""));
				bm.setName_cs(props.getProperty("book.name.cs", ""));
				bm.setChapterName(props.getProperty("book.chapter.name", ""));
				bm.setChapterName_cs(props.getProperty("book.chapter.name.cs", ""));
				// Numbered short names are read from 1 upward until the first missing number. The
				// Latin short name, if present, is added last with the flag set.
				for (int cn = 1;; cn++) {
					String value = props.getProperty(String.format("book.name.short%d", cn));
					if (value != null) {
						bm.addShortName(value, false);
					} 
					else {
						value = props.getProperty("book.name.short.lat");
						if (value != null) {
							bm.addShortName(value, true);
						}
						break;
					}
				}
				for (int ch = 1;; ch++) {
					// Chapter sizes must run contiguously from chapter001, and a non-numeric value
					// makes Integer.valueOf throw.
					String value = props.getProperty(String.format("chapter%03d.size", ch));					
					if (value != null) {
						bm.addChapter(Integer.valueOf(value));
					}
					else {
						break;
					}
				}
				result.add(bm);
			} 
			else {
				if (result.getSize() > 0) {
					break;
				}
				else {
					// A missing book001 means no data at all.
					throw new Exception("No data found!");
				}
			}
		}		
		return result;
	}
	
	@Override
	public Cache loadCache(Selection selection) throws Exception {		
		Cache result = new Cache();
		for (Integer b : selection.getBookNumbers()) {
			result.addBook(b);
			for (Integer ch : selection.getChapterNumbers(b)) {
				result.addChapter(b, ch);
				// Chapter files are decoded as Windows-1251 regardless of the platform default.
				BufferedReader fr = new BufferedReader(new InputStreamReader(new FileInputStream(new File(String.format("%s/book%03d/ch%03d.txt", GLOBAL_PATH, b, ch))), "Windows-1251"), 8192);
				String txt = null;
				// Lines are numbered from 1 in file order.
				for (int lineno = 1; null != (txt = fr.readLine()); lineno++) { 
					result.addLine(b, ch, lineno, txt);
				}
				fr.close();
			}
		}		
		return result;
	}
	
}

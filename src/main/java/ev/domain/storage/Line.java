/*
 * A reader line fixed at construction, holding its displayed number as text, its text and a ghost
 * flag. The two-argument constructor makes a normal line; TheBook sets the flag for lines shown
 * only to complete the chapter.
 */
package ev.domain.storage;

/** One line of the reader */
public class Line {

	/** Line number as shown */
	private String number;
	/** Line text */
	private String text;
	/** Whether the line is shown only to complete its chapter */
	private boolean ghost;

	/** Constructor */
	public Line(String number, String text) {
		this(number, text, false);
	}

	/** Constructor of a line that may be a ghost */
	public Line(String number, String text, boolean ghost) {
		this.number = number;
		this.text = text;
		this.ghost = ghost;
	}

	/** Accessor of number */
	public String getNumber() {
		return number;
	}

	/** Accessor of text */
	public String getText() {
		return text;
	}

	/** Accessor of ghost */
	public boolean isGhost() {
		return ghost;
	}

}

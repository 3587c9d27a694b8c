package ev.android.activity;

/** Current user options */
public class Options {

	/** Dictionary mode: words are links to the dictionary */
	public boolean dictmode = false;
	/** Extended Input Method panel is used instead of the system keyboard */
	public boolean eimUsed = false;
	/** Line numbers are shown */
	public boolean lineNumbers = false;
	/** Whole chapters are shown, unselected lines as ghosts */
	public boolean fullChapter = false;
	/** Pericope titles are shown */
	public boolean chPericopes = false;
	/** The reading state is saved on pause */
	public boolean saveState = false;
	/** Dictionary mode switch is shown */
	public boolean dictionaryIntegr = true;

	/** Text font size */
	public float fontText = 21;
	/** Book title font size */
	public float fontBook = 30;
	/** Contents font size */
	public float fontContents = 14;

}

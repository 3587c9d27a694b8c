/*
 * Converts 1 to 999 into strings built from the glyph table in getBasicCSNumber, with the "7" or
 * "&" marker after the leading glyph. Numbers of 1000 or more give an empty string.
 */
package ev.domain.meta;

public class Util {

	private static String getBasicCSNumber(int num) {
		switch (num) {
		case 1:
			return "\u0430";
		case 2:
			return "\u0432";
		case 3:
			return "\u0433";
		case 4:
			return "\u0434";
		case 5:
			return "\u0454";
		case 6:
			return "\u0455";
		case 7:
			return "\u0437";
		case 8:
			return "\u0438";
		case 9:
			return "f";
		case 10:
			return "i";
		case 20:
			return "\u043a";
		case 30:
			return "\u043b";
		case 40:
			return "\u043c";
		case 50:
			return "\u043d";
		case 60:
			return "x";
		case 70:
			return "o";
		case 80:
			return "\u043f";
		case 90:
			return "\u0447";
		case 100:
			return "\u0440";
		case 200:
			return "\u0441";
		case 300:
			return "\u0442";
		case 400:
			return "\u00b5";
		case 500:
			return "\u0444";
		case 600:
			return "\u0445";
		case 700:
			return "p";
		case 800:
			return "t";
		case 900:
			return "\u0446";
		default:
			return "";
		}
	}
	
	public static String getCSNumber(int num) {
		
		String result = "";
		
		if (num <= 10) {
			
			result = getBasicCSNumber(num) + "7";
			
		} else if (num < 20) {
			
			// Teens put the units glyph first, so 15 gives the glyph for 5, then the marker, then
			// the glyph for 10.
			result = getBasicCSNumber(num % 10) + "7" + getBasicCSNumber(10);
			
		} else if (num < 100) {
			
			// A round ten such as 30 looks up 0, which falls to the empty default, so only the
			// tens glyph and the marker remain.
			result = getBasicCSNumber((num / 10) * 10) + "7" + getBasicCSNumber(num % 10);
			
		} else if (num < 1000) {
			
			if ((num % 100) == 0) {
				result = getBasicCSNumber(num) + (num == 800 ? "&" : "7");
			} else if (((num % 100) % 10) == 0) {
				result = getBasicCSNumber((num / 100) * 100) + ((num / 100) == 8 ? "&" : "7") + getBasicCSNumber(num % 100);
			} else if ((num % 100) < 10) {
				result = getBasicCSNumber((num / 100) * 100) + ((num / 100) == 8 ? "&" : "7") + getBasicCSNumber(num % 10);
			} else {
				// A remainder of 11 to 99 that is not a round ten recurses, so 345 becomes the
				// glyph for 300 followed by getCSNumber(45). The marker then comes from the tens
				// part, and "&" appears only in the branches above.
				result = getBasicCSNumber((num / 100) * 100) + getCSNumber(num % 100);
			}
			
		}
		
		
		return result;
		
	}

}

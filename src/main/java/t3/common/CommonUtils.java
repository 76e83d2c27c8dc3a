package t3.common;

/**
 * Small text helpers shared by the screens.
 */
public class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * Cuts the text to at most maxLength characters, ending it with "..." when it was cut.
	 */
	public static String truncate(String text, int maxLength) {
		if (text == null || text.length() <= maxLength)
			return text;
		return text.substring(0, Math.max(0, maxLength - 3)) + "...";
	}
}

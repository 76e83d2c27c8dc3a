package t3.common;

import java.util.List;

import t3.utils.sqlexport.types.DataType;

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

	/**
	 * The kinds of data, in the order that the data masking category filter lists them.
	 */
	public static List<DataType> getDataTypes() {
		return List.of(DataType.values());
	}
}

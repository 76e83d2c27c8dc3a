package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "alternate" collation option: whether whitespace and punctuation count as base characters.
 */
public enum Alternate {
	NON_IGNORABLE("non-ignorable - Whitespace and punctuation are considered base characters.", "non-ignorable"),
	SHIFTED("shifted - Whitespace and punctuation are not considered base characters.", "shifted");

	private final String description;

	private final String value;

	Alternate(String description, String value) {
		this.description = description;
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	public static boolean hasAlternate(String value) {
		for (Alternate alternate : values()) {
			if (alternate.getValue().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Order gives dropdown order; "(not set)" maps to an empty string.
	 */
	private static final Map alternateMapForDropdown = new LinkedHashMap<>();

	static {
		alternateMapForDropdown.put("(not set)", "");
		alternateMapForDropdown.put(NON_IGNORABLE.getDescription(), NON_IGNORABLE.getValue());
		alternateMapForDropdown.put(SHIFTED.getDescription(), SHIFTED.getValue());
	}

	public static Map getAlternateMapForDropdown() {
		return alternateMapForDropdown;
	}
}

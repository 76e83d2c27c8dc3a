/*
 * Lists the allowed maxVariable collation values, pairing each description shown to users with the
 * stored string. It offers lookups by stored value, an error text listing every description and an
 * ordered map for a drop-down.
 */
package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

public enum MaxVariable {
	PUNCT("punct - Both whitespaces and punctuation are \"ignorable\".", "punct"),
	SPACE("space - Whitespace is \"ignorable\".", "space");

	private final String description;

	private final String value;

	MaxVariable(String description, String value) {
		this.description = description;
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Exact, case-sensitive match against "punct" or "space"; anything else, including null, gives
	 * null.
	 */
	public static MaxVariable getMaxVariable(String value) {
		for (MaxVariable maxVariable : values()) {
			if (maxVariable.getValue().equals(value)) {
				return maxVariable;
			}
		}
		return null;
	}

	public static boolean hasMaxVariable(String value) {
		return getMaxVariable(value) != null;
	}

	public static String getMaxVariableErrorMessage() {
		StringBuilder builder = new StringBuilder("The value of \"")
				.append("maxVariable")
				.append("\" must be 'String'.").append("\n\n")
				.append("Please choose a valid value from the following:").append("\n");

		for (MaxVariable maxVariable : MaxVariable.values()) {
			builder.append(maxVariable.getDescription()).append("\n");
		}

		return builder.toString();
	}

	/**
	 * Insertion order is kept, so the drop-down shows "(not set)", mapped to an empty string, then
	 * punct and space.
	 */
	private static final Map maxVariableMapForDropDown = new LinkedHashMap<>();

	static {
		maxVariableMapForDropDown.put("(not set)", "");
		maxVariableMapForDropDown.put(PUNCT.getDescription(), PUNCT.getValue());
		maxVariableMapForDropDown.put(SPACE.getDescription(), SPACE.getValue());
	}

	/**
	 * The shared map is returned, not a copy.
	 */
	public static Map getMaxVariableMapForDropDown() {
		return maxVariableMapForDropDown;
	}
}

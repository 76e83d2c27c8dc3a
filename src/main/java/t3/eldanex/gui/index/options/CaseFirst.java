/*
 * Lists the allowed caseFirst collation values, each pairing a display description with the stored
 * string. Lookups by stored value back validation through hasCaseFirst and the error text. A
 * fixed, ordered map from description to value feeds a drop-down.
 */
package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CaseFirst {
		UPPER("upper - Uppercase sorts before lowercase.", "upper"),
		LOWER("lower - Lowercase sorts before uppercase.","lower"),
		OFF("off - Default value.","off");

		private final String description;

		private final String value;

		CaseFirst(String description, String value) {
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
		 * Matches the stored value exactly and case-sensitively, so "Upper" or null gives null.
		 */
		public static CaseFirst getCaseFirst(String value) {
				for (CaseFirst caseFirst : values()) {
						if (caseFirst.getValue().equals(value)) {
								return caseFirst;
						}
				}
				return null;
		}

		public static boolean hasCaseFirst(String value) {
				return getCaseFirst(value) != null;
		}

		public static String getCaseFirstErrorMessage() {
				StringBuilder builder = new StringBuilder("The value of \"")
								.append("caseFirst")
								.append("\" must be 'String'.").append("\n\n")
								.append("Please choose a valid value from the following:").append("\n");

				for (CaseFirst caseFirst : CaseFirst.values()) {
						builder.append(caseFirst.getDescription()).append("\n");
				}

				return builder.toString();
		}

	/**
	 * LinkedHashMap keeps insertion order, so "(not set)", mapped to an empty string, is the first
	 * option, followed by upper, lower and off.
	 */
	private static final Map caseFirstMapForDropdown = new LinkedHashMap<>();

	static {
		caseFirstMapForDropdown.put("(not set)", "");
		caseFirstMapForDropdown.put(UPPER.getDescription(), UPPER.getValue());
		caseFirstMapForDropdown.put(LOWER.getDescription(), LOWER.getValue());
		caseFirstMapForDropdown.put(OFF.getDescription(), OFF.getValue());
	}

	/**
	 * Returns the shared map itself, so a change made by one caller is seen by every later caller.
	 */
	public static Map getCaseFirstMapForDropdown() {
		return caseFirstMapForDropdown;
	}
}

package t3.utils.export.formatoptions;

/**
 * The record separators that a CSV export can end its lines with.
 */
public enum LineEnding {
	UNIX_LF("\n", "Unix (LF)"),
	WINDOWS_LF("\r\n", "Windows (CRLF)");

	private final String separator;
	private final String description;

	LineEnding(String separator, String description) {
		this.separator = separator;
		this.description = description;
	}

	public String getSeparator() {
		return separator;
	}

	/** The text of the line ending's entry in the line ending combo. */
	public String getDescription() {
		return description;
	}
}

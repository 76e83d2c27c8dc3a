package t3.utils.export.formatoptions;

/**
 * The field delimiters that the CSV screens offer by name; any other character is entered as
 * "Other".
 */
public enum CsvDelimiter {
	COMMA(',', "Comma (,)"),
	SEMICOLON(';', "Semicolon (;)"),
	TAB('\t', "Tab (\\t)"),
	SPACE(' ', "Space ( )"),
	DOT('.', "Dot (.)"),
	AMPERSAND('&', "Ampersand (&)"),
	DASH('-', "Dash (-)"),
	SLASH('/', "Slash (/)");

	private final char delimiter;
	private final String description;

	CsvDelimiter(char delimiter, String description) {
		this.delimiter = delimiter;
		this.description = description;
	}

	public char getDelimiter() {
		return delimiter;
	}

	/** The text of the delimiter's entry in the delimiter combo. */
	public String getDescription() {
		return description;
	}
}

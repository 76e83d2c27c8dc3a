package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a CSV export writes its records: the preset format it started from, the delimiter, the
 * quote character, the line ending, the chosen fields written first, in their order, and the fields
 * unticked (every other field of the documents is written after them). Saved with the export unit
 * as a map.
 */
public class CsvOptions {

	public String formatName = "Default";
	public char delimiter = CsvDelimiter.COMMA.getDelimiter();
	public Character quoteChar = '"';
	public boolean unixLineEnding = !System.lineSeparator().equals(LineEnding.WINDOWS_LF.getSeparator());
	public List<String> fields;
	public List<String> unticked;

	public Map toMap() {
		Map map = new HashMap();
		map.put("formatName", formatName);
		map.put("delimiter", String.valueOf(delimiter));
		if (quoteChar != null) {
			map.put("quoteChar", String.valueOf(quoteChar));
		}
		map.put("unixLineEnding", unixLineEnding);
		if (fields != null) {
			map.put("fields", fields);
		}
		if (unticked != null) {
			map.put("unticked", unticked);
		}
		return map;
	}

	/**
	 * Reads the map that {@link #toMap()} wrote; keys it lacks keep their defaults.
	 */
	public static CsvOptions fromMap(Map map) {
		CsvOptions options = new CsvOptions();
		if (map == null) {
			return options;
		}
		if (map.get("formatName") != null) {
			options.formatName = (String) map.get("formatName");
		}
		String delimiter = (String) map.get("delimiter");
		if (delimiter != null && !delimiter.isEmpty()) {
			options.delimiter = delimiter.charAt(0);
		}
		String quote = (String) map.get("quoteChar");
		options.quoteChar = quote == null || quote.isEmpty() ? null : quote.charAt(0);
		if (map.get("unixLineEnding") != null) {
			options.unixLineEnding = (Boolean) map.get("unixLineEnding");
		}
		if (map.get("fields") != null) {
			options.fields = new ArrayList<>((List<String>) map.get("fields"));
		}
		if (map.get("unticked") != null) {
			options.unticked = new ArrayList<>((List<String>) map.get("unticked"));
		}
		return options;
	}
}

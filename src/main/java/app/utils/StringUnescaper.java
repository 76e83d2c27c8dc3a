package app.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**  A class for unescaping strings with escape sequences.
 * Supported escape sequences:
 *     \b \f \n \r \t \v \0 \" \' \\
 *     \123 \x00 \u0000
 */
class StringUnescaper {

	final static Map ESCAPE_SEQUENCES = new HashMap();

	static {
		ESCAPE_SEQUENCES.put("\\b", '\b');
		ESCAPE_SEQUENCES.put("\\f", '\f');
		ESCAPE_SEQUENCES.put("\\n", '\n');
		ESCAPE_SEQUENCES.put("\\r", '\r');
		ESCAPE_SEQUENCES.put("\\t", '\t');
		ESCAPE_SEQUENCES.put("\\v", '\u000b');
		ESCAPE_SEQUENCES.put("\\0", '\0');
		ESCAPE_SEQUENCES.put("\\'", '\'');
		ESCAPE_SEQUENCES.put("\\\"", '\"');
		ESCAPE_SEQUENCES.put("\\\\", '\\');
	}

	private String remaining;
	private final StringBuilder output;

	public StringUnescaper(String escaped) {
		this.remaining = escaped;
		this.output = new StringBuilder();
	}

	public String unescape() {
		while (!remaining.isEmpty()) {
			unescapeNext();
		}
		return output.toString();
	}

	private void unescapeNext() {
		Matcher m;
		// Octal escape sequence
		if ((m = ConnectionInfo.OCTAL_ESCAPE.matcher(remaining)).matches()) {
			String code = m.group(1);
			output.append((char) Integer.parseInt(code, 8));
			remaining = remaining.substring(m.end(1));
			return;
		}
		// Hexadecimal escape sequence
		if ((m = ConnectionInfo.HEX_ESCAPE.matcher(remaining)).matches()) {
			String code = m.group(1);
			output.append((char) Integer.parseInt(code, 16));
			remaining = remaining.substring(m.end(1));
			return;
		}
		// Unicode escape sequence
		if ((m = ConnectionInfo.UNICODE_ESCAPE.matcher(remaining)).matches()) {
			String code = m.group(1);
			output.append((char) Integer.parseInt(code, 16));
			remaining = remaining.substring(m.end(1));
			return;
		}
		// Search for a known escape sequence
		for (Map.Entry entries : (Set<Map.Entry>) ESCAPE_SEQUENCES.entrySet()) {
			var escapeSequence = (String) entries.getKey();
			var unescaped = (Character) entries.getValue();
			if (remaining.startsWith(escapeSequence)) {
				output.append(unescaped);
				remaining = remaining.substring(escapeSequence.length());
				return;
			}
		}
		// Unknown escape sequence, remove the backslash
		if (remaining.startsWith("\\")) {
			remaining = remaining.substring(1);
			return;
		}
		// Plain character, copied to output
		output.append(remaining.charAt(0));
		remaining = remaining.substring(1);
	}
}

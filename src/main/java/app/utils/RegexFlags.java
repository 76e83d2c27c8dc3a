package app.utils;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

/**
 * Utility class to work with regular expression flags
 */
public class RegexFlags {


	private RegexFlags() {

	}

	/**
	 * Regular expression option characters and their Pattern flags.
	 *
	 * i - Pattern.CASE_INSENSITIVE (ignore case)
	 * m - Pattern.MULTILINE (multi-line)
	 * x - Pattern.COMMENTS (extended)
	 * s - Pattern.DOTALL (dotall)
	 * u - Pattern.UNICODE_CASE (unicode case)
	 */
	static Map FLAG_CHARS = new LinkedHashMap();
	static {
		FLAG_CHARS.put('c', Pattern.CANON_EQ); // Not supported in JavaScript
		FLAG_CHARS.put('d', Pattern.UNIX_LINES);
		FLAG_CHARS.put('i', Pattern.CASE_INSENSITIVE);
		FLAG_CHARS.put('m', Pattern.MULTILINE);
		FLAG_CHARS.put('s', Pattern.DOTALL);
		FLAG_CHARS.put('t', Pattern.LITERAL); // Not supported in JavaScript
		FLAG_CHARS.put('u', Pattern.UNICODE_CASE);
		FLAG_CHARS.put('x', Pattern.COMMENTS);
	}

	/**
	 * Characters without a mapped flag give 0.
	 */
	public static int flagValue(char c) {
		return (Integer) (FLAG_CHARS.getOrDefault(c, 0));
	}

	public static String toFlagString(int flags) {
		final StringWriter writer = new StringWriter(8);
		// Insertion order makes the letters alphabetical, e.g. CASE_INSENSITIVE | MULTILINE gives
		// "im"; unmapped bits are dropped.
		FLAG_CHARS.forEach((BiConsumer<Character, Integer>) (c, flag) -> {
			if ((flags & flag) != 0) {
				writer.write(c);
			}
		});
		return writer.toString();
	}

	/**
	 * Unmapped characters are skipped and repeats are harmless, e.g. "iqx" and "ixi" both give
	 * CASE_INSENSITIVE | COMMENTS.
	 */
	public static int parseFlags(String flagString) {
		int flags = 0;
		for (char c : flagString.toCharArray()) {
			final int flag = flagValue(c);
			if (flag != 0) {
				flags = flags | flag;
			}
		}
		return flags;
	}

}

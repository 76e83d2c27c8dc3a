package app.utils;

import java.util.regex.Pattern;

/**
 * Patterns of the numeric escape sequences in string literals; each matches text that starts with
 * the sequence, with the digits as group 1.
 */
public class ConnectionInfo {

    public static final Pattern OCTAL_ESCAPE = Pattern.compile("\\\\([0-7]{1,3}).*", Pattern.DOTALL);
    public static final Pattern HEX_ESCAPE = Pattern.compile("\\\\x([0-9a-fA-F]{2}).*", Pattern.DOTALL);
    public static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4}).*", Pattern.DOTALL);
}

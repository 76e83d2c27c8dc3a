package app.utils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The characters and names that the operating system does not allow in file names.
 */
public final class FileNameRules {

    private static final String INVALID_CHARS = Platform.isWindows() ? "<>:\"/\\|?*" : Platform.isMac() ? "/:" : "/";
    private static final Pattern RESERVED_WORD = Pattern.compile("(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?");

    private FileNameRules() {
    }

    public static String getInvalidChars() {
        return INVALID_CHARS;
    }

    public static boolean containsInvalidChars(String text) {
        for (char c : text.toCharArray()) {
            if (INVALID_CHARS.indexOf(c) >= 0 || c < 32) {
                return true;
            }
        }
        return false;
    }

    /** Whether a segment of the path is a name that Windows reserves for devices; false elsewhere. */
    public static boolean hasReservedWord(String path) {
        if (!Platform.isWindows()) {
            return false;
        }
        for (String segment : path.split(Pattern.quote(File.separator))) {
            if (RESERVED_WORD.matcher(segment.trim().toUpperCase(Locale.ROOT)).matches()) {
                return true;
            }
        }
        return false;
    }

    public static String replaceInvalidChars(String name, String replacement) {
        StringBuilder result = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            if (INVALID_CHARS.indexOf(c) >= 0 || c < 32) {
                result.append(replacement);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}

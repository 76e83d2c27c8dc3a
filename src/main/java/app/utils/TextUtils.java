package app.utils;

import java.io.File;
import java.nio.file.Path;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

/**
 * Text helpers shared by the user interface: plurals, abbreviation, sizes, escaping and
 * normalization of user-entered text.
 */
public final class TextUtils {

    private static final String ELLIPSIS = "...";
    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

    private TextUtils() {
    }

    public static String abbreviate(String text, int maxLength) {
        return abbreviate(text, maxLength, ELLIPSIS);
    }

    public static String abbreviate(String text, int maxLength, String marker) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return StringUtils.abbreviate(text, marker, Math.max(maxLength, marker.length() + 1));
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /** Null-safe comparison, a null text sorting first. */
    public static int compare(String a, String b) {
        return StringUtils.compare(a, b);
    }

    /** The word in its plural form unless {@code singular}. */
    public static String pluralize(String word, boolean singular) {
        return singular ? word : pluralOf(word);
    }

    /** The word in the form that goes with {@code count}, without the count. */
    public static String pluralize(String word, long count) {
        return pluralize(word, count == 1);
    }

    public static String pluralize(String word, int count) {
        return pluralize(word, (long) count);
    }

    /** The count followed by the word in the matching form, e.g. "3 documents". */
    public static String pluralize(long count, String word) {
        return count + " " + pluralize(word, count);
    }

    public static String pluralize(int count, String word) {
        return pluralize((long) count, word);
    }

    public static String pluralOf(String word) {
        if (word == null || word.isEmpty()) {
            return word;
        }
        String lower = word.toLowerCase(Locale.ROOT);
        if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
            return word.substring(0, word.length() - 1) + "ies";
        }
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh")) {
            return word + "es";
        }
        return word + "s";
    }

    /** Writes the content to a new temporary file and returns it. */
    public static File createTempFile(String content, String prefix, String suffix) throws IOException {
        File file = File.createTempFile(prefix, suffix);
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
        return file;
    }

    public static void writeFile(String path, String content) throws IOException {
        Files.writeString(Paths.get(path), content, StandardCharsets.UTF_8);
    }

    /** Escapes the characters that have a meaning in a regular expression. */
    public static String escapeRegex(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Escapes each slash that is not already escaped, for a regex written as /pattern/. */
    public static String escapeSlashes(String text) {
        return text.replaceAll("(?<!\\\\)/", "\\\\/");
    }

    /** A byte count in the largest unit that keeps it at least 1, e.g. "1.5 GB". */
    public static String formatByteSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }

    public static String formatDate(Instant instant) {
        return instant == null ? null : DateTimeFormatter.ISO_INSTANT.format(instant);
    }

    public static String formatDate(LocalDate date) {
        return date == null ? null : DateTimeFormatter.ISO_LOCAL_DATE.format(date);
    }

    /** Whether the text holds no query: blank, or an empty JSON object. */
    public static boolean isEmptyJson(String text) {
        return text == null || StringUtils.deleteWhitespace(text).isEmpty()
                || StringUtils.deleteWhitespace(text).equals("{}");
    }

    /** Collapses every run of whitespace, line breaks included, into one space. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /** A name without the quotes it may have been written with. */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        if (trimmed.length() >= 2 && "'\"`".indexOf(trimmed.charAt(0)) >= 0
                && trimmed.charAt(trimmed.length() - 1) == trimmed.charAt(0)) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }

    public static String normalizeLineEndings(String text) {
        return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** A PATH entry without surrounding quotes or blanks, with a leading ~ expanded to the home directory. */
    public static String normalizePath(String path) {
        String result = StringUtils.strip(path.trim(), "\"");
        if (result.equals("~") || result.startsWith("~/") || result.startsWith("~\\")) {
            result = System.getProperty("user.home") + result.substring(1);
        }
        return result;
    }

    /** A file path short enough for a message: a long path keeps its first folder and its file name around "...". */
    public static String shortenPath(String path) {
        if (path == null || path.length() <= 60) {
            return path;
        }
        File file = new File(path);
        Path first = file.toPath().getNameCount() > 1 ? file.toPath().subpath(0, 1) : null;
        String root = file.toPath().getRoot() == null ? "" : file.toPath().getRoot().toString();
        return root + (first == null ? "" : first + File.separator) + ELLIPSIS + File.separator + file.getName();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** Replaces each of the given characters with the replacement. */
    public static String replaceChars(String text, String replacement, List<Character> chars) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (chars.contains(c)) {
                sb.append(replacement);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Typed or pasted text with typographic quotes made plain and control characters other than
     * tab and line breaks removed.
     */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        String plain = text.replace('\u201C', '"').replace('\u201D', '"').replace('\u2018', '\'')
                .replace('\u2019', '\'');
        return plain.replaceAll("[\\p{Cntrl}&&[^\t\r\n]]", "");
    }

    /** The lines of the text that are not blank, trimmed. */
    public static List<String> splitLines(String text) {
        if (text == null) {
            return List.of();
        }
        return Arrays.stream(text.split("\\R")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }

    /** The text styled with the colour that the JFace colour registry holds under the style name. */
    public static StyledString styleText(String text, String styleName) {
        return new StyledString(text, StyledString.createColorRegistryStyler(styleName, null));
    }

    /** The value, followed by what its variables resolve to when that differs. */
    public static StyledString styled(String value, String resolved) {
        StyledString result = new StyledString(nullToEmpty(value));
        if (resolved != null && !resolved.equals(value)) {
            result.append(" (" + resolved + ")", StyledString.DECORATIONS_STYLER);
        }
        return result;
    }

    /** The name, followed by its alias when it has one. */
    public static StyledString styledName(String name, String alias) {
        StyledString result = new StyledString(nullToEmpty(name));
        if (StringUtils.isNotBlank(alias) && !alias.equals(name)) {
            result.append(" (" + alias + ")", StyledString.DECORATIONS_STYLER);
        }
        return result;
    }

    public static String formatName(String name, String alias) {
        return styledName(name, alias).getString();
    }

    /** The text cut to at most {@code maxLength} characters, ending with "..." when cut. */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - ELLIPSIS.length())) + ELLIPSIS;
    }

    /** The first {@code maxBytes} bytes in hexadecimal, followed by "..." when there are more. */
    public static String truncate(byte[] data, int maxBytes) {
        if (data.length <= maxBytes) {
            return Hex.encodeHexString(data);
        }
        return Hex.encodeHexString(Arrays.copyOf(data, maxBytes)) + ELLIPSIS;
    }
}

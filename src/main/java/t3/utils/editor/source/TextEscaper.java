package t3.utils.editor.source;

/**
 * Lays out JSON-like text for display: one member per line, nested objects and arrays indented
 * by the tab width; unescape turns it back into the compact form.
 */
public class TextEscaper {
    private final int tabWidth;

    public TextEscaper(int tabWidth) {
        this.tabWidth = Math.max(0, tabWidth);
    }

    public static String escapeText(String text, int tabWidth) {
        return new TextEscaper(tabWidth).escape(text);
    }

    public static String format(String text, int tabWidth) {
        return new TextEscaper(tabWidth).escape(text);
    }

    public String escape(String text) {
        return escape(text, false);
    }

    /**
     * With singleLine, the members are laid out on one line, for a one-line box; a line comment
     * becomes a block comment there.
     */
    public String escape(String text, boolean singleLine) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length() * 2);
        int depth = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                int end = stringEnd(text, i);
                out.append(text, i, end);
                i = end - 1;
            } else if (c == '/' && text.startsWith("//", i)) {
                int end = text.indexOf('\n', i);
                end = end < 0 ? length : end;
                out.append(singleLine ? "/*" + text.substring(i + 2, end) + " */" : text.substring(i, end));
                newLine(out, depth, singleLine);
                i = end;
            } else if (c == '{' || c == '[') {
                int next = nextNonSpace(text, i + 1);
                if (next < length && text.charAt(next) == (c == '{' ? '}' : ']')) {
                    out.append(c).append(text.charAt(next));
                    i = next;
                } else {
                    out.append(c);
                    newLine(out, ++depth, singleLine);
                }
            } else if (c == '}' || c == ']') {
                depth = Math.max(0, depth - 1);
                newLine(out, depth, singleLine);
                out.append(c);
            } else if (c == ',') {
                out.append(c);
                newLine(out, depth, singleLine);
            } else if (c == ':') {
                out.append(": ");
            } else if (!Character.isWhitespace(c)) {
                out.append(c);
            } else if (out.length() > 0 && isWordChar(out.charAt(out.length() - 1)) && nextNonSpace(text, i) < length && isWordChar(text.charAt(nextNonSpace(text, i)))) {
                // A space between two words (as in "new Date") is kept.
                out.append(' ');
            }
        }
        return out.toString();
    }

    /**
     * Removes the whitespace outside strings, giving the compact form; a line comment keeps the
     * line break that ends it.
     */
    public String unescape(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                int end = stringEnd(text, i);
                out.append(text, i, end);
                i = end - 1;
            } else if (c == '/' && text.startsWith("//", i)) {
                int end = text.indexOf('\n', i);
                end = end < 0 ? length : end + 1;
                out.append(text, i, end);
                i = end - 1;
            } else if (!Character.isWhitespace(c)) {
                out.append(c);
            } else if (out.length() > 0 && isWordChar(out.charAt(out.length() - 1)) && nextNonSpace(text, i) < length && isWordChar(text.charAt(nextNonSpace(text, i)))) {
                out.append(' ');
            }
        }
        return out.toString();
    }

    private void newLine(StringBuilder out, int depth, boolean singleLine) {
        if (singleLine) {
            out.append(' ');
            return;
        }
        out.append('\n');
        out.append(" ".repeat(depth * this.tabWidth));
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private static int nextNonSpace(String text, int from) {
        int i = from;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
        return i;
    }

    /**
     * The index just after the string literal that starts at start.
     */
    private static int stringEnd(String text, int start) {
        char quote = text.charAt(start);
        for (int i = start + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == quote) {
                return i + 1;
            }
        }
        return text.length();
    }
}

package t3.utils.js.strings;

/**
 * Helpers for JavaScript string literals written into shell commands.
 */
public class JsStrings {

    private JsStrings() {
    }

    /**
     * Escapes text for use inside a single- or double-quoted JavaScript string literal.
     */
    public static String escape(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\' -> out.append("\\\\");
                case '"' -> out.append("\\\"");
                case '\'' -> out.append("\\'");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                case '\u2028' -> out.append("\\u2028");
                case '\u2029' -> out.append("\\u2029");
                default -> {
                    if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
            }
        }
        return out.toString();
    }
}

package t3.utils.text;

import com.google.common.escape.CharEscaperBuilder;
import com.google.common.escape.Escaper;

/**
 * Escapers for text placed inside generated script code.
 */
public class Escapers {

    /** Escapes text for a double- or single-quoted JavaScript string literal. */
    public static final Escaper JS_STRING = buildJsStringEscaper();

    private static Escaper buildJsStringEscaper() {
        CharEscaperBuilder builder = new CharEscaperBuilder()
                .addEscape('\\', "\\\\")
                .addEscape('"', "\\\"")
                .addEscape('\'', "\\'")
                .addEscape('\u2028', "\\u2028")
                .addEscape('\u2029', "\\u2029");
        for (char c = 0; c < 0x20; c++) {
            builder.addEscape(c, String.format("\\u%04x", (int) c));
        }
        builder.addEscape('\n', "\\n").addEscape('\r', "\\r").addEscape('\t', "\\t").addEscape('\b', "\\b").addEscape('\f', "\\f");
        return builder.toEscaper();
    }
}

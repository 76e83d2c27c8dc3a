package t3.utils.jsoneditor;

import java.util.Map;

import t3.utils.text.Escapers;

/**
 * The escapers for names and text shown on one line or put into script code: control characters
 * become their JSON escape sequences, so that a name with a line break still shows as one label.
 */
public final class Escaper {

    /** Names and values shown in labels and entered in dialogs. */
    public static final com.google.common.escape.Escaper DEFAULT = new JsonEscaper(
            Map.of('\n', "\\n", '\r', "\\r", '\t', "\\t", '\b', "\\b", '\f', "\\f"), ' ', '\uffff');

    /** Field names listed in settings and descriptions. */
    public static final com.google.common.escape.Escaper FIELD_NAME = DEFAULT;

    /** Field paths that the query builder shows and edits. */
    public static final com.google.common.escape.Escaper INSTANCE = DEFAULT;

    /** Text put into a quoted JavaScript string. */
    public static final com.google.common.escape.Escaper JS = Escapers.JS_STRING;

    private Escaper() {
    }
}

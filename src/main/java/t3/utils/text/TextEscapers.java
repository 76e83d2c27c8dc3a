package t3.utils.text;

import com.google.common.escape.Escaper;

/**
 * Escapers by the kind of code the text is placed in.
 */
public class TextEscapers {

    /** Escapes text for a JavaScript string literal. */
    public static final Escaper JAVASCRIPT = Escapers.JS_STRING;
}

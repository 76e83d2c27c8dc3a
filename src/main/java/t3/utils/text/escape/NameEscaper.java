package t3.utils.text.escape;

import t3.utils.text.Escapers;

/**
 * Escapes database and collection names placed inside a JavaScript string literal of a shell command.
 */
public class NameEscaper {

    public static String escape(String name) {
        return Escapers.JS_STRING.escape(name);
    }
}

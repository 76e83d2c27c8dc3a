package app.utils;

import com.google.common.base.Strings;

/**
 * Turns an error into the one-line text shown to the user: a prefix and the message of the deepest
 * cause that has one.
 */
public class ErrorTextFormatter {

    public static String format(Throwable error) {
        return format("", error);
    }

    public static String format(String prefix, Object error) {
        String text = error instanceof Throwable t
                ? ErrorUtils.extractMessage(t, Throwable::getMessage)
                : String.valueOf(error);
        return Strings.nullToEmpty(prefix) + text;
    }
}

package app.utils;

/**
 * Turns a field value into the text that a value editor shows.
 */
public interface ValueFormatter {

    String format(Object value);
}

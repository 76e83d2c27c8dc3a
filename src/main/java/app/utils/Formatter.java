package app.utils;

/**
 * Turns a BSON value into shell text, together with the paths and sizes collected while writing it.
 */
public interface Formatter {

    EditorSettings format(Object object);

    EditorSettings formatWithMode(Object object, JsonWriterOptions options);
}

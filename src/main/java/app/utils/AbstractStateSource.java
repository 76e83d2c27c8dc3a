package app.utils;

/**
 * A source of the formatter that writes values as shell text.
 */
public interface AbstractStateSource {

    Formatter getFormatter();
}

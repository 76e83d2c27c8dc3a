package app.utils;

/**
 * The data that converters share while one XML stream is read.
 */
public class XmlContext extends ValueStore {
}

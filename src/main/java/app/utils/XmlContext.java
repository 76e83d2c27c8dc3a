package app.utils;

import com.thoughtworks.xstream.core.MapBackedDataHolder;

/**
 * The data that converters share while one XML stream is read.
 */
public class XmlContext extends MapBackedDataHolder {
}

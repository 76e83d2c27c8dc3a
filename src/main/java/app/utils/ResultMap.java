package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The matches of a search, keyed by what they were found in, in the order they were found.
 */
public class ResultMap extends LinkedHashMap<Object, Object> {

    public ResultMap(Map<?, ?> results) {
        super(results);
    }
}

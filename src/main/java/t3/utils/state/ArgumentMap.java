package t3.utils.state;

import java.util.HashMap;

/**
 * The named objects (parent composite, style, callbacks, ...) that a component is built or
 * restored with, given as alternating names and values.
 */
public class ArgumentMap extends HashMap<String, Object> {

    public ArgumentMap(Object... namesAndValues) {
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Arguments must come as name and value pairs");
        }
        for (int i = 0; i < namesAndValues.length; i += 2) {
            put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public Object get(String name) {
        return super.get(name);
    }
}

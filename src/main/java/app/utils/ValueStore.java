/*
 * Implements XStream's DataHolder over a private HashMap: absent keys read as null, a repeated put
 * replaces the earlier value, and keys iterate in no fixed order.
 */
package app.utils;

import com.thoughtworks.xstream.converters.DataHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ValueStore implements DataHolder {

    final private Map map = new HashMap();

    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Iterator keys() {
        return map.keySet().iterator();
    }
}

package app.utils;

import java.util.AbstractMap;

/**
 * A read-only map, the owner of {@link KeyValueEntry} entries, whose values cannot be changed through setValue.
 */
abstract class KeyValueMap extends AbstractMap {
}

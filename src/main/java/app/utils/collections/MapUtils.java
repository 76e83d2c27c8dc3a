package app.utils.collections;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helpers for maps read back from saved settings.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /** The required keys that the map lacks, in sorted order. */
    public static Set<String> missingKeys(Set<String> requiredKeys, Map<?, ?> map) {
        Set<String> missing = new TreeSet<>(requiredKeys);
        missing.removeIf(map::containsKey);
        return missing;
    }
}

package t3.compare.model.rows;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;

/**
 * Collects the rows of a field-by-field compare of paired documents: the dotted path of each field
 * whose value differs between the source and the target document.
 */
public class RowCollector {

    /** The paths that differ between the two documents; either may be null (no counterpart). */
    public Set<String> collect(Document source, Document target) {
        Set<String> rows = new LinkedHashSet<>();
        collect("", source == null ? Map.of() : source, target == null ? Map.of() : target, rows);
        return rows;
    }

    private void collect(String prefix, Map<String, Object> source, Map<String, Object> target, Set<String> rows) {
        Set<String> keys = new LinkedHashSet<>(source.keySet());
        keys.addAll(target.keySet());
        for (String key : keys) {
            String path = prefix + key;
            Object a = source.get(key);
            Object b = target.get(key);
            if (a instanceof Map && b instanceof Map) {
                collect(path + ".", (Map<String, Object>) a, (Map<String, Object>) b, rows);
            } else if (!Objects.equals(a, b) || source.containsKey(key) != target.containsKey(key)) {
                rows.add(path);
            }
        }
    }
}

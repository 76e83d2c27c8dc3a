package t3.utils.export;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.scan.TypeCounts;

/**
 * Maps schema fields to SQL columns; a field's candidate types are weighted by how often the
 * scan met each of them.
 */
public final class SqlColumnMapping {

    private SqlColumnMapping() {
    }

    /**
     * The types the scan saw for the field, each with its share of the field's occurrences
     * (0 to 1), the most frequent first. A node without scan counts has its own type only.
     */
    public static List<Map.Entry<FieldType, Double>> getWeightedTypes(DocumentNode node) {
        List<Map.Entry<FieldType, Double>> weighted = new ArrayList<>();
        Optional counts = node.getAttribute(TypeCounts.class);
        if (counts.isPresent()) {
            Map<FieldType, Long> byType = ((TypeCounts) counts.get()).countsByType;
            long total = byType.values().stream().mapToLong(Long::longValue).sum();
            for (Map.Entry<FieldType, Long> entry : byType.entrySet()) {
                weighted.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), total == 0 ? 0.0 : entry.getValue() / (double) total));
            }
        }
        if (weighted.isEmpty()) {
            weighted.add(new AbstractMap.SimpleImmutableEntry<>(node.getType(), 1.0));
        }
        weighted.sort(Collections.reverseOrder(Map.Entry.comparingByValue()));
        return weighted;
    }
}

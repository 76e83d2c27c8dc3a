package t3.utils.json.compare;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

/**
 * Compares query documents (filters, projections, sorts) field by field in order, so that a sort
 * whose keys changed order counts as changed.
 */
public final class DocumentComparator {

    private DocumentComparator() {
    }

    public static boolean areEqual(Document a, Document b) {
        if (a == null || b == null) return a == b;
        return mapsEqual(a, b);
    }

    private static boolean mapsEqual(Map<?, ?> a, Map<?, ?> b) {
        if (a.size() != b.size()) return false;
        Iterator<? extends Map.Entry<?, ?>> left = a.entrySet().iterator();
        Iterator<? extends Map.Entry<?, ?>> right = b.entrySet().iterator();
        while (left.hasNext()) {
            Map.Entry<?, ?> l = left.next();
            Map.Entry<?, ?> r = right.next();
            if (!Objects.equals(l.getKey(), r.getKey()) || !valuesEqual(l.getValue(), r.getValue())) return false;
        }
        return true;
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Map<?, ?> ma && b instanceof Map<?, ?> mb) return mapsEqual(ma, mb);
        if (a instanceof List<?> la && b instanceof List<?> lb) {
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) {
                if (!valuesEqual(la.get(i), lb.get(i))) return false;
            }
            return true;
        }
        return Objects.equals(a, b);
    }
}

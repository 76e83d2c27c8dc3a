package app.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.google.common.collect.Ordering;

/**
 * Small helpers for collections, orderings and do-nothing callbacks.
 */
public class CollectionUtil {

    /**
     * Orders values by their position in the given list; values not in it cannot be compared.
     */
    public static <T> Comparator<T> explicitOrdering(List<T> valuesInOrder) {
        return Ordering.explicit(valuesInOrder);
    }

    public static <T> List<T> filterByType(Collection<?> items, Class<T> type) {
        return items.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    public static <T, U, V> TriConsumer<T, U, V> noOp() {
        return (t, u, v) -> { };
    }

    public static <T> Consumer<T> noopConsumer() {
        return t -> { };
    }
}

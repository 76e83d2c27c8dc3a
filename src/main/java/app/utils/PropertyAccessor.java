package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Reads and writes one named property of an owner object, e.g. one setting of a settings bean.
 *
 * @param <T> the property's value type
 */
public class PropertyAccessor<T> {

    private final Class<T> type;
    private final BiConsumer<Object, T> setter;
    private final Function<Object, T> getter;
    private final String key;

    public PropertyAccessor(Class<T> type, BiConsumer<Object, T> setter, Function<Object, T> getter, String key) {
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.key = key;
    }

    public T get(Object owner) {
        return getter.apply(owner);
    }

    public void set(Object owner, Object value) {
        setter.accept(owner, type.cast(value));
    }

    public String getKey() {
        return key;
    }
}

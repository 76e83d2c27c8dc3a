package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A named, typed property of some owner object, read and written through the given functions;
 * form fields edit an owner's values through it.
 */
public class FieldDescriptor<T> {

    private final Class<T> type;
    private final BiConsumer<Object, T> setter;
    private final Function<Object, T> getter;
    private final String name;

    public FieldDescriptor(Class<T> type, BiConsumer<Object, T> setter, Function<Object, T> getter, String name) {
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    public T getValue(Object owner) {
        return getter.apply(owner);
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object owner, Object value) {
        setter.accept(owner, (T) value);
    }
}

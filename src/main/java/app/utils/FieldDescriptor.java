package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A named, typed property of some owner object, read and written through the given functions;
 * form fields edit an owner's values through it.
 */
public class FieldDescriptor<T> extends Setting<T> {

    private final Class<T> type;

    public FieldDescriptor(Class<T> type, BiConsumer<Object, T> setter, Function<Object, T> getter, String name) {
        super(type, setter, getter, name);
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}

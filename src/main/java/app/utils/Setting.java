package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A property of the application settings that a preference field edits.
 *
 * @param <T> the setting's value type
 */
public class Setting<T> extends PropertyAccessor<T> {

    public Setting(Class<T> type, BiConsumer<Object, T> setter, Function<Object, T> getter, String key) {
        super(type, setter, getter, key);
    }
}

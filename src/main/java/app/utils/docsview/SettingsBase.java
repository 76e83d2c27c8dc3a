package app.utils.docsview;

import java.util.Optional;

/**
 * Base of the stores that keep a view state (of type S) per key, the key being built from a
 * result (of type K) and the view's KeyBuilder. keyOf and stateFromString are the entry points;
 * subclasses override either method of each pair.
 */
public abstract class SettingsBase<S extends StringSource, K> {

    /** Name of the settings group the states are kept under. */
    protected final String name;

    protected SettingsBase(String name) {
        this.name = name;
    }

    /** The key of the state for this result; empty when the result has nothing to key on. */
    protected Optional<String> keyOf(KeyBuilder builder, K obj) {
        return buildKey(builder, obj);
    }

    protected Optional buildKey(KeyBuilder builder, Object obj) {
        return Optional.empty();
    }

    /** Restores a state from its saved text. */
    protected S stateFromString(String s) {
        return (S) createSetting(s);
    }

    /** The state in its saved text form. */
    protected StringSource createSetting(String str) {
        return new StringSource() {
            @Override
            public String text() {
                return str;
            }

            @Override
            public boolean isEmpty() {
                return str == null || str.isEmpty();
            }
        };
    }
}

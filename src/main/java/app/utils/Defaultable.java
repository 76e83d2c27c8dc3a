package app.utils;

/**
 * A state that can tell whether it still holds only default values, so that it need not be stored.
 */
public interface Defaultable {

    boolean isDefault();
}

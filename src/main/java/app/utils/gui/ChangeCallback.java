package app.utils.gui;

/**
 * A text change listener given as a method reference to a filter field.
 */
@FunctionalInterface
public interface ChangeCallback extends TextChangeListener2 {
}

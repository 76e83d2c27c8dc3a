package app.utils.gui;

/**
 * A tab whose settings can be marked as changed, so that it is saved before it closes.
 */
public interface ConnectionInfo {
    void markChanged();
}

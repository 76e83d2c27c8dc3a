package app.utils;

/**
 * Marks a tab whose content belongs to a connection.
 */
public interface ConnectionAware {
}

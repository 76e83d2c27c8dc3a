package app.utils;

/**
 * Marks a dialog whose entries are kept in the user's input history.
 */
public interface HistoryEntry {
}

package t3.utils.history.gui;

/**
 * Which list the saved-queries container opens on: the saved queries or the history.
 */
public enum SavedQueryType {
    BOOKMARK,
    HISTORY
}

package t3.utils.history.gui;

/**
 * What to do with the changes to a loaded saved query that may be read-only: save over it, save
 * them as a new saved query, or not save them.
 */
public enum AlwaysShowAuthDbListener {
    SAVE,
    SAVE_AS,
    CANCEL
}

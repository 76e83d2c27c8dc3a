package t3.utils.savedqueries.bookmarks.model;

/**
 * The outcome of saving an edited saved query: not saved, saved with its details only, or saved
 * with a changed query.
 */
public enum BookmarkEditResult {
    BOOKMARK_NOT_SAVED,
    BOOKMARK_SAVED,
    BOOKMARK_SAVED_AND_CHANGED;

    public boolean isSaved() {
        return this != BOOKMARK_NOT_SAVED;
    }
}

package t3.utils.history.gui.saved;

import t3.utils.savedqueries.bookmarks.model.BookmarkRegistration;

/**
 * The action from which the save-query dialog was opened, reported to telemetry when the query is
 * saved.
 */
public interface QuerySource extends BookmarkRegistration {
}

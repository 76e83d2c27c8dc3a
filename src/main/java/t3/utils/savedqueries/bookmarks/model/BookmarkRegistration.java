package t3.utils.savedqueries.bookmarks.model;

/**
 * Where and how a saved query was saved or edited, as reported to telemetry.
 */
public interface BookmarkRegistration {

    String getLocation();

    String getMethod();
}

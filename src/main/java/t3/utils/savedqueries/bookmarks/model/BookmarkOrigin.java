package t3.utils.savedqueries.bookmarks.model;

/**
 * Where and how a saved query was applied, as reported to telemetry.
 */
public interface BookmarkOrigin {

    String getLocation();

    String getMethod();
}

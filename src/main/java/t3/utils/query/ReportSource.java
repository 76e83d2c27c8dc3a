package t3.utils.query;

/**
 * A tab whose current find query and projection a schema report can start from.
 */
public interface ReportSource {

    /** The filter of the tab's current query, as JSON text. */
    String getQueryText();

    /** The projection of the tab's current query, as JSON text. */
    String getProjectionText();
}

package app.utils.docsview;

import t3.utils.query.model.DocsQuery;

/**
 * Identifies one request of a documents view (a query, a count or a task chain), so that a result
 * that arrives after a newer request can be told apart and dropped.
 */
public class DocsViewEvent {
    private final DocsQuery query;

    public DocsViewEvent() {
        this(null);
    }

    public DocsViewEvent(DocsQuery query) {
        this.query = query;
    }

    /** The query this request runs, or null for a request without one. */
    public DocsQuery getQuery() {
        return query;
    }
}

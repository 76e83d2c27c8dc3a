package t3.utils.sql.parser;

import t3.utils.query.model.DocsQuery;

/**
 * One SQL statement of a script: its text, where it stands in the script, and the MongoDB query
 * it translates to.
 */
public class DocsViewPanel {
    private final String queryText;
    private final DocsQuery query;

    public DocsViewPanel(String queryText, DocsQuery query) {
        this.queryText = queryText;
        this.query = query;
    }

    public String getQueryText() {
        return queryText;
    }

    public DocsQuery getQuery() {
        return query;
    }
}

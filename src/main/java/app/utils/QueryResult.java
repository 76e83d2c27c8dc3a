package app.utils;

import t3.utils.query.model.ParsedQuery;

/**
 * The documents a collection tab's find query returned, with the query and the operation that read
 * them, so that a result of a cancelled or older run can be told apart.
 */
public class QueryResult extends DocumentResult {

    public QueryResult(ParsedQuery query, Object operation) {
        super(query);
        setRequest(operation);
    }

    /** Whether the query limited the fields, so that the shown columns are not all of them. */
    public boolean hasProjection() {
        ParsedQuery query = getQuery();
        return query != null && query.hasProjection();
    }
}

package t3.utils.query;

import org.bson.Document;

/**
 * The fields that a query run through the query pipeline returns; empty returns every field.
 */
public class QueryProjection {

    private final Document fields;

    public QueryProjection(Document fields) {
        this.fields = fields == null ? new Document() : fields;
    }

    public Document toDocument() {
        return fields;
    }
}

package t3.utils.collectionview;

/**
 * Field names of the document that stores a collection tab's query (filter, projection, sort,
 * skip, limit and options) in the history and in saved queries.
 */
public enum QueryDocumentField {

    QUERY("query"),
    PROJECTION("projection"),
    SORT("sort"),
    LIMIT("limit"),
    SKIP("skip"),
    TIMESTAMP("timestamp"),
    ALLOW_DISK_USE("allowDiskUse"),
    COLLATION("collation");

    private final String fieldValue;

    QueryDocumentField(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}

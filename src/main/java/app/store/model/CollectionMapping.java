package app.store.model;

/**
 * A collection's row in the history store's name mapping: the collection's (hashed) name and the
 * ids of its document table and its summary table.
 */
public class CollectionMapping {

    private final String collectionName;
    private final String collectionId;
    private final String summaryId;

    public CollectionMapping(String collectionName, String collectionId, String summaryId) {
        this.collectionName = collectionName;
        this.collectionId = collectionId;
        this.summaryId = summaryId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getSummaryId() {
        return summaryId;
    }
}

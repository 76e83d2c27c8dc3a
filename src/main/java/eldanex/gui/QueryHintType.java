package eldanex.gui;

/**
 * How a query hint names the index to use: a collection scan, an index name or an index spec document.
 */
public enum QueryHintType {
    COLLECTION_SCAN,
    INDEX_NAME,
    INDEX_SPEC_DOC
}

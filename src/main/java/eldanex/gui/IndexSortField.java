package eldanex.gui;

/**
 * Field by which the index view sorts its entries; the index name is the default.
 */
enum IndexSortField {
    INDEX_NAME
}

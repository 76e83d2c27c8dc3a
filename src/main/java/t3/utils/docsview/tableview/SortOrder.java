package t3.utils.docsview.tableview;

/**
 * The order in which field names are listed: as they come in the documents, or sorted up or down.
 */
public enum SortOrder
{
    Natural, Ascending, Descending
}

package t3.utils.docsview.dialogs;

/**
 * The predefined query that a documents dialog starts with: all documents, the search query of the
 * collection view, or the selected documents.
 */
public enum QueryMode
{
    ALL, SEARCH_QUERY, SELECTION
}

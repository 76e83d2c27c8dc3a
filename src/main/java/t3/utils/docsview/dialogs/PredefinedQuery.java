/*
 * Names three preset query choices: search query, all documents, selection.
 */
package t3.utils.docsview.dialogs;

public enum PredefinedQuery
{
    SEARCH_QUERY,
    ALL,
    SELECTION
}

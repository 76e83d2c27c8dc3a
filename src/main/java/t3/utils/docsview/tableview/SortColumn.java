package t3.utils.docsview.tableview;

/**
 * The kind of a table column: the values of a field of the rows, or the rows themselves where the
 * rows are plain array elements.
 */
public enum SortColumn
{
    Data, ArrayValue
}

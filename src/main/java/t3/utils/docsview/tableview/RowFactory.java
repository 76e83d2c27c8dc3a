package t3.utils.docsview.tableview;

/**
 * Creates the row widgets of a table view, shows them with the level they load, and disposes them.
 */
public interface RowFactory
{
    RowItem createRowItem(CancelableTask task);

    /** Loads the level into the row and shows it; false when the row cannot show it now. */
    boolean tryShowRow(RowItem rowItem, CancelableTask task);

    void releaseRow(RowItem rowItem);

    /** Shows only this row. */
    void showRow(RowItem rowItem);
}

package t3.utils.docsview.tableview;

/**
 * A row widget of the table view, which a RowFactory creates, shows and releases.
 */
public interface RowItem
{
}

package t3.utils.docsview.tableview;

import app.utils.document.DocumentNode;

/**
 * One row of a table level: the document, object or array element that the row shows.
 */
public class RowKey
{
    private final DocumentNode node;

    public RowKey(DocumentNode node)
    {
        this.node = node;
    }

    public DocumentNode getNode()
    {
        return node;
    }
}

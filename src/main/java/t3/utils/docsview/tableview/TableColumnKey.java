package t3.utils.docsview.tableview;

import app.utils.docsview.DocumentViewPath;

/**
 * A table column as its saved state names it.
 */
public interface TableColumnKey
{
    /** The path of the column relative to the given path (the whole path for null), as text. */
    String getKey(DocumentViewPath relativeTo);
}

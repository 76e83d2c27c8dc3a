package t3.utils.docsview.tableview;

import app.utils.docsview.DocumentViewPath;
import app.utils.document.FieldType;

/**
 * The selected cell of the table view as its column sees it: the path of the column and the type
 * of the values in it.
 */
public class TableViewModel
{
    private final DocumentViewPath columnPath;
    private final FieldType valueType;

    public TableViewModel(DocumentViewPath columnPath, FieldType valueType)
    {
        this.columnPath = columnPath;
        this.valueType = valueType;
    }

    public DocumentViewPath getColumnPath()
    {
        return columnPath;
    }

    public FieldType getValueType()
    {
        return valueType;
    }
}

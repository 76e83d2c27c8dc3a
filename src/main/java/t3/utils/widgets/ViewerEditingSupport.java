package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Editing support that edits a table cell as text; subclasses read and write the value.
 */
public abstract class ViewerEditingSupport extends EditingSupport
{
    private final CellEditor editor;

    public ViewerEditingSupport(TableViewer viewer)
    {
        super(viewer);
        this.editor = new TextCellEditor(viewer.getTable());
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    public ColumnViewer getViewer()
    {
        return super.getViewer();
    }
}

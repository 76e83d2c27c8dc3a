package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing support of the value column of an AbstractTreeComposite: values are edited as text, and subclasses read and
 * store them.
 */
public abstract class PasswordRevealListener extends EditingSupport
{
    public PasswordRevealListener(ColumnViewer viewer)
    {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return new TextCellEditor((Composite) getViewer().getControl());
    }
}

/*
 * Table-cell editing for a document node's name: only DocumentNode rows are editable, the cell
 * shows the current name, and a committed value is written back as a string before the row is
 * redrawn.
 */
package t3.eldanex.gui.index.editing;

import org.eclipse.jface.viewers.TableViewer;

import app.utils.document.DocumentNode;
import t3.utils.widgets.ViewerEditingSupport;

public class FieldNameEditingSupport extends ViewerEditingSupport {

    public FieldNameEditingSupport(TableViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof DocumentNode;
    }

    @Override
    protected Object getValue(Object element) {
        return element instanceof DocumentNode ? ((DocumentNode) element).getName() : "";
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element instanceof DocumentNode) {
            ((DocumentNode) element).setName(String.valueOf(value));
            getViewer().update(element, null);
        }
    }

}

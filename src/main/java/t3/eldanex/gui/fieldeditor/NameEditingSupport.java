/*
 * Makes names editable in place in the owner's tree, but only for NodeContentProvider rows; other
 * rows are read-only.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

class NameEditingSupport extends EditingSupport {
    final FieldTreeHost owner;

    NameEditingSupport(FieldTreeHost owner, ColumnViewer columnViewer) {
        super(columnViewer);
        this.owner = owner;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new TextCellEditor(owner.viewer.getTree());
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof NodeContentProvider;
    }

    @Override
    protected Object getValue(Object element) {
        return ((NodeContentProvider) element).getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        // The rename is keyed by the source's name rather than the displayed name, and both key
        // and new text go to the owner's rename handler, which decides what happens.
        String key = ((NodeContentProvider) element).getSource().getName();
        String newName = (String) value;

        owner.renameHandler.accept(key, newName);
    }
}

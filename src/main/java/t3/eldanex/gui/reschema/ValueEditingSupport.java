/*
 * Makes the value cells of extracted value units editable when the key is not _id and the unit is
 * not extracted, but opens the view's own value editor instead of an in-cell editor.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.gui.reschema.units.ExtractedValueUnit;

class ValueEditingSupport extends EditingSupport {

    final SchemaTreeView view;

    ValueEditingSupport(SchemaTreeView view, ColumnViewer parent) {
        super(parent);
        this.view = view;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
         view.openValueEditor();
         // Returning null gives the viewer no in-place editor, which is why getValue and setValue
         // do nothing.
         return null;
    }

    @Override
    protected boolean canEdit(final Object element) {
        return element instanceof ExtractedValueUnit 
                && !((ExtractedValueUnit) element).getKey().equals("_id") 
                && !((ExtractedValueUnit) element).isExtracted();
    }

    @Override
    protected Object getValue(final Object element) {
       return null;
    }

    @Override
    protected void setValue(final Object element, final Object value) {
    }

}

/*
 * Supplies the table's rows: a FieldMatchList input yields its items as an array, and any other
 * input, including null, yields no rows. Disposal and input changes need no work because the
 * provider keeps no state beyond the panel.
 */
package app.export.view;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.compare.FieldMatchList;

class ElementContentProvider implements IStructuredContentProvider {

    final ExportPanel panel;

    ElementContentProvider(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof FieldMatchList)
            return ((FieldMatchList) inputElement).getItems().toArray();

        return new Object[0];
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}

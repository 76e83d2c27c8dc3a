/*
 * Supplies checkbox state for a viewer of ColumnMapping rows: a row is checked exactly when its
 * mapping is included, and no row is ever drawn grayed.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlexport.ColumnMapping;

class CheckStateProvider implements ICheckStateProvider {

    final ColumnMappingSection owner;
    final MoreColumnActionsDialog editor;

    CheckStateProvider(ColumnMappingSection owner, MoreColumnActionsDialog morecolumnactionsdialog) {
        this.owner = owner;
        editor = morecolumnactionsdialog;
    }

    public boolean isChecked(Object element) {
        // Every element is cast to ColumnMapping, so the viewer's input may hold only
        // ColumnMapping objects.
        ColumnMapping field = (ColumnMapping) element;
        return field.isIncluded();
    }

    public boolean isGrayed(Object element) {
        return false;
    }
}

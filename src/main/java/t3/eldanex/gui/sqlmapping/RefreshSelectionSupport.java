/*
 * Checkbox editing support for a column viewer. Its only response to a toggled check is to refresh
 * the whole view of the owning ColumnMappingSection, not just the toggled row.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.CheckboxEditingSupport;

class RefreshSelectionSupport extends CheckboxEditingSupport {

    final ColumnMappingSection owner;
    final MoreColumnActionsDialog editor;

    RefreshSelectionSupport(ColumnMappingSection owner, ColumnViewer columnviewer, MoreColumnActionsDialog morecolumnactionsdialog) {
        super(columnviewer);
        this.owner = owner;
        editor = morecolumnactionsdialog;
    }

    @Override
    protected void onCheckChanged(Object obj) {
        owner.view.refresh();
    }
}

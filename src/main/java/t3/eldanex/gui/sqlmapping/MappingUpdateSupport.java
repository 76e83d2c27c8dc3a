/*
 * Checkbox editing for ColumnMapping rows: after a check toggles, the mapping is recorded as
 * changed on the section's view, its row is redrawn, and the view's state is recomputed.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.sqlexport.ColumnMapping;
import t3.utils.widgets.CheckboxEditingSupport;

class MappingUpdateSupport extends CheckboxEditingSupport {

    final ColumnMappingSection owner;

    MappingUpdateSupport(ColumnMappingSection owner, ColumnViewer columnviewer) {
        super(columnviewer);
        this.owner = owner;
    }

    @Override
    protected void onCheckChanged(Object obj) {
        ColumnMapping field = (ColumnMapping) obj;
        owner.view.markChanged(field);
        // A null property array asks JFace to refresh the row without filtering by property.
        owner.view.viewer.update(field, null);
        owner.view.updateState();
    }
}

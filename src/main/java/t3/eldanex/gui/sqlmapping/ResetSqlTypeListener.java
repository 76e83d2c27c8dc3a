package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.TypeMappingEntry;

/**
 * Puts the selected type back to its default SQL type.
 */
class ResetSqlTypeListener extends SelectionAdapter {

    final SqlTypeDialog owner;

    ResetSqlTypeListener(SqlTypeDialog owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        TypeMappingEntry entry = (TypeMappingEntry) owner.typeViewer.getStructuredSelection().getFirstElement();
        if (entry == null) {
            return;
        }
        entry.getTypeInfo().reset();
        owner.typeViewer.update(entry, null);
        owner.updateButtonStates();
    }
}

package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.DatabaseTypeMappings;
import t3.utils.sqlexport.TypeMappingEntry;

/**
 * Removes the selected custom type from the selected database; built-in types stay.
 */
class RemoveSqlTypeListener extends SelectionAdapter {

    final SqlTypeDialog owner;

    RemoveSqlTypeListener(SqlTypeDialog owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        TypeMappingEntry entry = (TypeMappingEntry) owner.typeViewer.getStructuredSelection().getFirstElement();
        if (entry == null || entry.isBuiltIn()) {
            return;
        }
        DatabaseTypeMappings mappings = (DatabaseTypeMappings) owner.sqlDatabases.get(owner.databaseCombo.getSelected());
        mappings.removeEntry(entry);
        owner.refreshViewerInput();
        owner.updateButtonStates();
    }
}

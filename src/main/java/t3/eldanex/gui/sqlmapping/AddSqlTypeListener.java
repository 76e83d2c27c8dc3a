package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.DatabaseTypeMappings;
import t3.utils.sqlexport.TypeMappingEntry;

/**
 * Adds an empty custom type to the selected database and opens its source type for editing.
 */
class AddSqlTypeListener extends SelectionAdapter {

    final SqlTypeDialog owner;

    AddSqlTypeListener(SqlTypeDialog owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        DatabaseTypeMappings mappings = (DatabaseTypeMappings) owner.sqlDatabases.get(owner.databaseCombo.getSelected());
        TypeMappingEntry entry = new TypeMappingEntry("", "", false);
        mappings.addEntry(entry);
        owner.refreshViewerInput();
        owner.typeViewer.editElement(entry, 1);
    }
}

package t3.eldanex.gui.sqlmapping;

import app.utils.docsview.ListTableViewer;
import t3.utils.sqlexport.TypeMappingEntry;
import t3.utils.widgets.ViewerEditingSupport;

/**
 * Edits the SQL type of a type; a change from the default enables its reset button.
 */
class SqlTypeEditingSupport extends ViewerEditingSupport {

    final SqlTypeDialog owner;

    SqlTypeEditingSupport(SqlTypeDialog owner, ListTableViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    protected Object getValue(Object element) {
        return ((TypeMappingEntry) element).getTypeInfo().getSqlType();
    }

    protected void setValue(Object element, Object value) {
        TypeMappingEntry entry = (TypeMappingEntry) element;
        entry.getTypeInfo().setSqlType(String.valueOf(value).trim());
        getViewer().update(entry, null);
        owner.updateButtonStates();
    }
}

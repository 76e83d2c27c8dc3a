package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.sqlexport.TypeMappingEntry;

/**
 * Source type column of the type table.
 */
class ActionBar extends ColumnLabelProvider {

    final SqlTypeDialog owner;

    ActionBar(SqlTypeDialog owner) {
        this.owner = owner;
    }

    public String getText(Object element) {
        return ((TypeMappingEntry) element).getSourceType();
    }
}

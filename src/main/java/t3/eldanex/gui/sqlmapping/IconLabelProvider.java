package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.sqlexport.TypeMappingEntry;

/**
 * Icon column of the type table: a lock on built-in types, an edit mark on custom ones.
 */
class IconLabelProvider extends ColumnLabelProvider {

    final SqlTypeDialog owner;

    IconLabelProvider(SqlTypeDialog owner) {
        this.owner = owner;
    }

    public String getText(Object element) {
        return "";
    }

    public Image getImage(Object element) {
        TypeMappingEntry entry = (TypeMappingEntry) element;
        return IconFactory.getImage(entry.isBuiltIn() ? IconName.LockLocked : IconName.Edit);
    }
}

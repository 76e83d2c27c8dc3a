package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;

import t3.utils.sqlexport.TypeMappingEntry;

/**
 * SQL type column of the type table; a type changed from its default is shown in bold.
 */
class ConflictStrategy extends ColumnLabelProvider {

    final SqlTypeDialog owner;

    ConflictStrategy(SqlTypeDialog owner) {
        this.owner = owner;
    }

    public String getText(Object element) {
        return ((TypeMappingEntry) element).getTypeInfo().getSqlType();
    }

    public Font getFont(Object element) {
        if (((TypeMappingEntry) element).getTypeInfo().isModified()) {
            return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        }
        return null;
    }
}

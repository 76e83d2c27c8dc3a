/*
 * Labels a column with each element's name, read as a NamedItem, and shows a prompt to choose a
 * column when that name is null.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.model.NamedItem;

class ColumnNameLabelProvider extends ColumnLabelProvider {
    final ColumnOwner owner;
    
    ColumnNameLabelProvider( ColumnOwner owner ) {
        this.owner = owner;
    }

    @Override
    public String getText(Object obj) {
        final String name = ((NamedItem) obj).name();
        return name != null ? name : "(click here to select column)";
    }
}

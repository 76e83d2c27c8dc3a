/*
 * Supplies the type column text for index rows in the tree.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.IndexConfiguration;

class TypeLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab outer;

    TypeLabelProvider(IndexManagerTab outer) {
        this.outer = outer;
        super();
    }

    @Override
    public String getText(Object element) {
        // Only IndexConfiguration rows report a type; any other element gets an empty string.
        if (element instanceof IndexConfiguration)
            return ((IndexConfiguration) element).getType();
        else
            return "";
    }
}

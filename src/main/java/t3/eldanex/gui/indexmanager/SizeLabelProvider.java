/*
 * Supplies the size column text, using the configuration's own formatted size string.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.IndexConfiguration;

class SizeLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab outer;

    SizeLabelProvider(IndexManagerTab outer) {
        this.outer = outer;
        super();
    }

    @Override
    public String getText(Object element) {
        // Only IndexConfiguration rows show a size; every other element gets an empty cell.
        if (element instanceof IndexConfiguration)
            return ((IndexConfiguration) element).getSizeAsString();
        else
            return "";
    }
}

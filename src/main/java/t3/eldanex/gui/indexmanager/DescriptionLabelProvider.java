/*
 * Supplies the description column text for rows of the index tree.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.IndexConfiguration;

class DescriptionLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab outer;

    DescriptionLabelProvider(IndexManagerTab outer) {
        this.outer = outer;
        super();
    }

    @Override
    public String getText(Object element) {
        // Any element that is not an IndexConfiguration, such as an IndexGroup, gets an empty
        // string instead of null.
        if (element instanceof IndexConfiguration)
            return ((IndexConfiguration) element).getDescription();
        else
            return "";
    }
}

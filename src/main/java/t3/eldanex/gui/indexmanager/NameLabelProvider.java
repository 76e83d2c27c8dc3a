/*
 * Gives the name column text for both index configurations and index groups shown in the tree.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.IndexConfiguration;
import t3.eldanex.gui.index.IndexGroup;

class NameLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab outer;

    NameLabelProvider(IndexManagerTab outer) {
        this.outer = outer;
        super();
    }

    @Override
    public String getText(Object element) {
        // Each of the two known row types supplies its own name; anything else gets an empty
        // string, never null.
        if (element instanceof IndexConfiguration)
            return ((IndexConfiguration) element).getName();
        else if (element instanceof IndexGroup)
            return ((IndexGroup) element).getName();
        else
            return "";
    }
}

package app.utils.connman;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.PlaceholderTextField;
import t3.items.ItemKind;

/**
 * Content of a connection tree: the saved connections and folders, filtered by the tree's filter
 * field, with the match count shown in its label.
 */
class ConnectionTreeModel extends ExpandStateProvider {

    /** The tree is the one whose viewer, filter field and count label are given. */
    ConnectionTreeModel(AbstractConnectionTree tree, TreeViewer viewer, PlaceholderTextField filterField, Label countLabel, ItemKind itemKind) {
        super(viewer, filterField, countLabel, itemKind);
    }
}

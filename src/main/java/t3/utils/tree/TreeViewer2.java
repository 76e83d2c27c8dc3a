package t3.utils.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree viewer in which some items cannot be selected: a click on one leaves it unselected.
 */
public class TreeViewer2 extends TreeViewer {

    public TreeViewer2(Composite parent) {
        super(parent);
    }

    public TreeViewer2(Composite parent, int style) {
        super(parent, style);
    }

    public TreeViewer2(Tree tree) {
        super(tree);
    }

    /** Whether the item may be selected; every item may unless a subclass says otherwise. */
    public boolean isItemSelectable(TreeItem item) {
        return true;
    }

    @Override
    protected void handleSelect(SelectionEvent event) {
        for (TreeItem item : getTree().getSelection()) {
            if (!isItemSelectable(item)) {
                getTree().deselect(item);
            }
        }
        super.handleSelect(event);
    }
}

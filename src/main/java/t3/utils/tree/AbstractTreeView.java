package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

/**
 * Base of the views that show the connection tree: it makes the tree viewer with the tree's
 * content and labels, fills the context menu when it opens and opens the selection on
 * double-click or Enter.
 */
public abstract class AbstractTreeView {

    protected final TreeViewer2 viewer;
    protected final Tree tree;

    protected AbstractTreeView(Composite parent) {
        viewer = new TreeViewer2(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        tree = viewer.getTree();
        viewer.setContentProvider(new TreeContentProvider(viewer));
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeNodeLabelProvider()));
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                populateMenu(menu);
            }
        });
        viewer.addOpenListener(event -> openSelected2());
    }

    /** Whether the user can select items of this tree; views that only show items say no. */
    public boolean isSelectable() {
        return false;
    }

    public TreeViewer2 getViewer() {
        return viewer;
    }

    public TreeViewer2 getTreeViewer() {
        return viewer;
    }

    public Tree getTreeControl() {
        return tree;
    }

    /** Opens the first selected node. */
    public abstract void openSelected2();

    /** Opens the given node in the view its kind calls for. */
    protected abstract void openObject(Object obj);

    /** Fills the context menu for the current selection. */
    protected abstract void populateMenu(Menu menu);
}

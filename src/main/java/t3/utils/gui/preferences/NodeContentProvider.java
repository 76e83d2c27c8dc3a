package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.gui.highlight.CategoryNode;

/**
 * Filter of the preferences tree during a search: a node stays when its name or its page matched,
 * when the name of one of its ancestors did, or when one of its descendants matched.
 */
class NodeContentProvider extends ViewerFilter {
    final PreferencesDialog dialog;

    NodeContentProvider(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return matches((CategoryNode) element);
    }

    private boolean matches(CategoryNode node) {
        if (dialog.matchedElements.contains(node.getPage())) {
            return true;
        }
        for (CategoryNode n = node; n != null; n = n.getParent()) {
            if (dialog.matchedNodes.contains(n)) {
                return true;
            }
        }
        for (Object child : node.getChildren()) {
            if (matches((CategoryNode) child)) {
                return true;
            }
        }
        return false;
    }
}

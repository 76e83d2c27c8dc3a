package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.gui.highlight.CategoryNode;

/**
 * Filter of the preferences tree during a search: a node stays when its name or its page matched,
 * when its parent's name did, or when one of its descendants matched.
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
        if (dialog.matchedNodes.contains(node) || dialog.matchedElements.contains(node.getPage())
                || node.getParent() != null && dialog.matchedNodes.contains(node.getParent())) {
            return true;
        }
        for (Object child : node.getChildren()) {
            if (matches((CategoryNode) child)) {
                return true;
            }
        }
        return false;
    }
}

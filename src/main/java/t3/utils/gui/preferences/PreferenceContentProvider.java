package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.gui.highlight.CategoryNode;

/**
 * Tree content of the preferences dialog: the input is the array of root category nodes, and each
 * node's children are its sub-categories.
 */
class PreferenceContentProvider implements ITreeContentProvider {
    final PreferencesDialog dialog;

    PreferenceContentProvider(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return (Object[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((CategoryNode) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((CategoryNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((CategoryNode) element).hasChildren();
    }
}

package t3.utils.gui.preferences;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;

import t3.utils.gui.highlight.CategoryNode;

/**
 * Label of a category in the preferences tree: its name, in bold while a search matched text on
 * its page.
 */
class BaseNode extends ColumnLabelProvider {
    final PreferencesDialog dialog;

    BaseNode(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        return ((CategoryNode) element).getName();
    }

    @Override
    public Font getFont(Object element) {
        if (dialog.matchedElements.contains(((CategoryNode) element).getPage())) {
            return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        }
        return null;
    }
}

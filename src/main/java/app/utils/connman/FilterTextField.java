package app.utils.connman;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.PlaceholderTextField;

/**
 * The filter field above a connection tree; Escape in the field clears the filter and shows the
 * whole tree again.
 */
class FilterTextField extends PlaceholderTextField {

    private final AbstractConnectionTree tree;

    FilterTextField(AbstractConnectionTree tree, Composite parent, String placeholder, int textStyle) {
        super(parent, placeholder, textStyle);
        this.tree = tree;
    }

    @Override
    public void onEscape(TraverseEvent e) {
        if (getValue().isPresent()) {
            clear();
            tree.refreshViewer();
            e.doit = false;
        }
    }
}

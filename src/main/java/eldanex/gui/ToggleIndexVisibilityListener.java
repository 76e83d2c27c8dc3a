package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides the indexes selected in the connection tree, or unhides them when they are hidden.
 */
class ToggleIndexVisibilityListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final NodeState state;

    ToggleIndexVisibilityListener(ConnectionTreeView view, NodeState state) {
        this.view = view;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.setIndexHidden(state.visible);
    }
}

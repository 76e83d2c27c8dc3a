package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the copied collections into the node selected in the connection tree, even though the
 * class name says clear.
 */
class ClearPanelListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    ClearPanelListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.builder.appWindow.getViewTree().pasteItems();
    }
}

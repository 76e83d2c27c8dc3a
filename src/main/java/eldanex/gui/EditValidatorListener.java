package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the validator editor for the collection selected in the connection tree.
 */
class EditValidatorListener extends SelectionAdapter {

    final ConnectionTreeView view;

    EditValidatorListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.openValidatorForSelection();
    }
}

package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.tasks.ui.ImportType;

/**
 * Opens reschema for the collection selected in the connection tree.
 */
class ReschemaListener2 extends SelectionAdapter {

    final ConnectionTreeView view;

    ReschemaListener2(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.executeActionOnEditor(ImportType.RESCHEMA);
    }
}

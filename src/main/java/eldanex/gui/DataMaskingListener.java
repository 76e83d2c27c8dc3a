package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.tasks.ui.ImportType;

/**
 * Opens data masking for the collections selected in the connection tree.
 */
class DataMaskingListener extends SelectionAdapter {

    final ConnectionTreeView view;

    DataMaskingListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.executeActionOnEditor(ImportType.DATA_MASKING);
    }
}

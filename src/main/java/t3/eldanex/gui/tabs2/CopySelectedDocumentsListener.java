package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents.
 */
class CopySelectedDocumentsListener extends SelectionAdapter {
    final BaseTab owner;

    CopySelectedDocumentsListener(BaseTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelectedDocuments();
    }
}

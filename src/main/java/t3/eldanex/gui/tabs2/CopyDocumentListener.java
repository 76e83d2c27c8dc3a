/*
 * Selection listener that copies the owning tab's selected documents when its menu item is chosen.
 */
package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentListener extends SelectionAdapter {
    final BaseTab owner;

    CopyDocumentListener(BaseTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelectedDocuments();
    }
}

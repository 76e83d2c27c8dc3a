package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler of the collection tab's "Import..." item; opens the import wizard for the
 * focused tab.
 */
class ImportMenuListener extends SelectionAdapter {

    final CollectionTab2 tab;

    ImportMenuListener(CollectionTab2 tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.getAppWindow().exportActiveEditor();
    }
}

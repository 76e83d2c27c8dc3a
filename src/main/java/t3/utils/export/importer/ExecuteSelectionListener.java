/*
 * Selection listener that calls the owning import page's runSelected each time its widget is
 * selected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {

    final ImportPage page;

    ExecuteSelectionListener(ImportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.runSelected();
    }

}

/*
 * Selection listener that reads page.checkbox at event time and passes its state to the page's
 * setSelected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {

    final ArchiveSourcePage page;

    ItemSelectionListener(ArchiveSourcePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.setSelected(page.checkbox.getSelection());
    }
}

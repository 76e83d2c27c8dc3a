/*
 * Selection listener that stores the checkbox state in the page's checkedState and then marks the
 * page dirty.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageCheckboxListener extends SelectionAdapter {

    final ImportPage page;

    PageCheckboxListener(ImportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.checkedState = page.checkbox.getSelection();
        page.markDirty();
    }
}

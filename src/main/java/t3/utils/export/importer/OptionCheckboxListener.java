/*
 * Selection listener that copies the checkbox state into options.enabled, then refreshes the
 * option display, then marks the dialog dirty.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionCheckboxListener extends SelectionAdapter {

    final ExportDialog page;

    OptionCheckboxListener(ExportDialog page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.options.enabled = page.checkbox.getSelection();
        page.refreshOptions();
        page.markDirty();
    }
}

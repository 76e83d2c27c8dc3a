/*
 * Mouse listener that turns any double-click on its widget into a call to the owning dialog's
 * openSelected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OptionsDoubleClickListener2 extends MouseAdapter {

    final ExportDialog page;

    OptionsDoubleClickListener2(ExportDialog page) {
        this.page = page;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        page.openSelected();
    }
}

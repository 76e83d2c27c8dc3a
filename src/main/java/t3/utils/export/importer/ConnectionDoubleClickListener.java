/*
 * Mouse listener that turns any double-click on its widget into a call to the owning import page's
 * openSelected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ConnectionDoubleClickListener extends MouseAdapter {

    final ImportPage page;

    ConnectionDoubleClickListener(ImportPage page) {
        this.page = page;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        page.openSelected();
    }
}

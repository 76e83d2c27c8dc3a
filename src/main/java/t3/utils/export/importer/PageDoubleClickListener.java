/*
 * Mouse listener that turns any double-click on its widget into a call to the owning import page's
 * runSelected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PageDoubleClickListener extends MouseAdapter {

    final ImportPage page;

    PageDoubleClickListener(ImportPage page) {
        this.page = page;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        page.runSelected();
    }
}

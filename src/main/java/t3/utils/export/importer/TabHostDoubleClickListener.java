/*
 * Mouse listener that turns any double-click on its widget into a call to the owning export page's
 * openSelected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TabHostDoubleClickListener extends MouseAdapter {

    final ExportPage tab;

    TabHostDoubleClickListener(ExportPage tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.openSelected();
    }
}

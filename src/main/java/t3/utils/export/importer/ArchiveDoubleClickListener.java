/*
 * Mouse listener that turns any double-click on the widget it is attached to into a call to the
 * owning export page's runSelected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ArchiveDoubleClickListener extends MouseAdapter {

    final ExportPage tab;

    ArchiveDoubleClickListener(ExportPage tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.runSelected();
    }
}

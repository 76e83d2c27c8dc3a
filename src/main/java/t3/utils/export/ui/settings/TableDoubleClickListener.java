/*
 * Mouse listener that opens the owning export tree panel's selected entry on double-click. It
 * ignores other mouse events.
 */
package t3.utils.export.ui.settings;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TableDoubleClickListener extends MouseAdapter {
    TableDoubleClickListener(ExportTreePanel panel) {
        this.owner = panel;
    }

    final ExportTreePanel owner;

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        this.owner.openSelected();
    }
}

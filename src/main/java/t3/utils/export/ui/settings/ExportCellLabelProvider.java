/*
 * Cell label provider built with the export tree panel that owns it, kept in a final field.
 */
package t3.utils.export.ui.settings;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

class ExportCellLabelProvider extends CellLabelProvider {
    ExportCellLabelProvider(ExportTreePanel panel) {
        this.owner = panel;
    }

    final ExportTreePanel owner;

    public void update(ViewerCell cell) {
    }
}

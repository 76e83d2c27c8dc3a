/*
 * Calls openSelected on the panel when the list table is double-clicked, but only if that table
 * has a selection, so double-clicking empty space does nothing.
 */
package app.export.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import app.utils.SelectionUtils;

class DoubleClickListener extends MouseAdapter {

    final ExportPanel panel;

    DoubleClickListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent mouseEvent) {
        if (SelectionUtils.isNonEmpty(panel.listTable.getSelection()))
            panel.openSelected();
    }

}

package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores whether export cursors are opened without a timeout.
 */
class CursorTimeoutListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    CursorTimeoutListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.disableCursorTimeout = dialog.disableCursorTimeoutCheck.getSelection();
    }
}

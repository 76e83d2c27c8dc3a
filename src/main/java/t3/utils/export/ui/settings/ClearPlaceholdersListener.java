package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the default file name, so new export units are named after their source.
 */
class ClearPlaceholdersListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    ClearPlaceholdersListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.fileNameText.setText("");
    }
}

package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.naming.Placeholders;

/**
 * Adds the time placeholder at the end of the default file name.
 */
class InsertTimeListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    InsertTimeListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.moveCaretToEnd();
        dialog.fileNameText.insert(Placeholders.TIME);
    }
}

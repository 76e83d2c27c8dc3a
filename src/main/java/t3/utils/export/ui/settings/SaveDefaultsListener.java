/*
 * On click, saves the dialog's current settings as defaults through saveDefaults. It then shows an
 * information message saying they will apply to newly created exports.
 */
package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

class SaveDefaultsListener extends SelectionAdapter {
    SaveDefaultsListener(ExportSettingsDialog dialog) {
        this.owner = dialog;
    }

    final ExportSettingsDialog owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.saveDefaults();
        Dialogs.showInfo(this.owner.getShell(), "Export options", "The selected options have been saved as default and will be used for any newly created export");
    }
}

package t3.utils.export.ui.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Stores the typed default file name and keeps OK and "Set as default" disabled while it is not a
 * valid file name, with the path rules as the field's tool tip.
 */
class FileNameModifyListener implements ModifyListener {

    final ExportSettingsDialog dialog;

    FileNameModifyListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        String name = dialog.fileNameText.getText();
        dialog.defaultFilePlaceholder = name;
        dialog.controlsEnabled = dialog.isValidPath(name);
        dialog.fileNameText.setToolTipText(dialog.controlsEnabled ? null : dialog.pathRules);
        dialog.updateButtonStates();
    }
}

package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Copies each edit of the key field into the dialog's apiKey and enables Save only when the field
 * holds text.
 */
class ApiKeyModifyListener implements ModifyListener {
    final Text apiKeyField;
    final AiHelperSettingsDialog dialog;

    ApiKeyModifyListener(AiHelperSettingsDialog dialog, Text apiKeyField) {
        this.dialog = dialog;
        this.apiKeyField = apiKeyField;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        dialog.apiKey = apiKeyField.getText();
        // Loading a stored key fires this listener before the button bar exists, so the null check
        // skips the button at that point.
        if (dialog.saveButton != null && !dialog.saveButton.isDisposed()) {
            dialog.saveButton.setEnabled(!apiKeyField.getText().isEmpty());
        }
    }
}

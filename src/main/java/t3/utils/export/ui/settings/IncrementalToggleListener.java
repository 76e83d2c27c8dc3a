package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Chooses to hide the incremental execution panel of each export unit, which disables the
 * feature; the other radio button is cleared.
 */
class IncrementalToggleListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;
    final Button hideButton;
    final Button showButton;

    IncrementalToggleListener(ExportSettingsDialog dialog, Button hideButton, Button showButton) {
        this.dialog = dialog;
        this.hideButton = hideButton;
        this.showButton = showButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (hideButton.getSelection()) {
            dialog.showIncrementalExecutionOptions = false;
            showButton.setSelection(false);
        }
    }
}

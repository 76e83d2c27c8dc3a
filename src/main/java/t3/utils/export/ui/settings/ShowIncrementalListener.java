package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Chooses to show the incremental execution panel of each export unit.
 */
class ShowIncrementalListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    ShowIncrementalListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
            dialog.showIncrementalExecutionOptions = true;
        }
    }
}

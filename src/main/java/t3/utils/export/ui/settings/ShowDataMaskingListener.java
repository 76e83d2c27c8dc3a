package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Chooses to show the data masking panel of each export unit.
 */
class ShowDataMaskingListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    ShowDataMaskingListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
            dialog.showDataMaskingIntegration = true;
        }
    }
}

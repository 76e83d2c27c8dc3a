package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Chooses to hide the data masking panel of each export unit, which disables the feature.
 */
class HideDataMaskingListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    HideDataMaskingListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
            dialog.showDataMaskingIntegration = false;
        }
    }
}

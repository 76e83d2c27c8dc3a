package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.TargetUpdateMode;

/**
 * Chooses to ask on each source change whether the target path is updated.
 */
class AlwaysAskListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    AlwaysAskListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
            dialog.targetUpdateMode = TargetUpdateMode.ASK_NEXT_TIME;
        }
    }
}

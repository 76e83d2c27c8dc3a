package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.TargetUpdateMode;

/**
 * Chooses to update the target path whenever the source changes.
 */
class AlwaysUpdateListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    AlwaysUpdateListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
            dialog.targetUpdateMode = TargetUpdateMode.ALWAYS_UPDATE;
        }
    }
}

package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.TargetUpdateMode;

/**
 * Chooses never to update the target path when the source changes.
 */
class NeverUpdateListener extends SelectionAdapter {

    final ExportSettingsDialog dialog;

    NeverUpdateListener(ExportSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
            dialog.targetUpdateMode = TargetUpdateMode.NEVER_UPDATE;
        }
    }
}

/*
 * On selection, sets the dialog's return code to 1 before closing it, so the code is already set
 * when close runs.
 */
package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogOkListener extends SelectionAdapter {
    final TaskDialog dialog;

    DialogOkListener(TaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setReturnCode(1);
        dialog.close();
    }
}

package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Turns collection history off for the edited connection when its radio button is chosen.
 */
class NeverEnabledListener extends SelectionAdapter {

    final ConnectionDialog dialog;
    final Button button;

    NeverEnabledListener(ConnectionDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (button.getSelection()) {
            dialog.historyMode = HistorySetting.NEVER_ENABLED;
        }
    }
}

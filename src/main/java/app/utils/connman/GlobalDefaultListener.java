package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Sets the connection dialog's collection history mode to the global default when its radio button is chosen.
 */
class GlobalDefaultListener extends SelectionAdapter {

    final ConnectionDialog dialog;
    final Button button;

    GlobalDefaultListener(ConnectionDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (button.getSelection()) {
            dialog.historyMode = HistorySetting.GLOBAL_DEFAULT;
        }
    }
}

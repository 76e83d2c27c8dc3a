package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the row of manually listed databases as its checkbox is ticked.
 */
class ManualDbListener extends SelectionAdapter {

    final AuthPanel panel;

    ManualDbListener(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setDbSectionVisible(true);
    }
}

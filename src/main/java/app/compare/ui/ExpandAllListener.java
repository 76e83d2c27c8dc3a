/*
 * Selection listener that expands every node through the controller's helper and then writes a
 * debug log entry. It does not read the event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class ExpandAllListener extends SelectionAdapter {
    final ComparePanelController host;

    ExpandAllListener(ComparePanelController host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.helper.expandAll();
        Logger.debug("All expanded");
    }
}

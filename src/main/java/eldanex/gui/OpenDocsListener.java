/*
 * Asks the application window for the active tab's docs view within the workspace host and calls
 * insertDocument on it; with no active view the selection is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;

class OpenDocsListener extends SelectionAdapter {

    final MainMenuBuilder workspace;

    OpenDocsListener(MainMenuBuilder workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        DocsViewBase panel = this.workspace.appWindow.findActiveTabProvider(this.workspace.host);
        if (panel != null) {
            panel.insertDocument();
        }
    }
}

package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;

/**
 * Opens the update dialog of the active tab's documents view when the menu item is chosen.
 */
class ActiveDocumentListener extends SelectionAdapter {

    final MainMenuBuilder window;
    ActiveDocumentListener(MainMenuBuilder window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewBase view = window.appWindow.findActiveTabProvider(window.host);
        // Nothing happens when no active tab provides a documents view.
        if (view != null) {
            view.showUpdateDialog(false);
        }
    }
}

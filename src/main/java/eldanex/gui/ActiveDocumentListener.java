package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;

/**
 * Tells the active tab's documents view to update when the menu item is chosen.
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
            view.updateDocuments(false);
        }
    }
}

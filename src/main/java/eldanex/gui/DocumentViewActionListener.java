/*
 * Handles a menu selection by asking the active tab's document view, found through the builder's
 * host, to show its embedded fields; it does nothing when no document view is active.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;

class DocumentViewActionListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    DocumentViewActionListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        DocsViewBase view = this.builder.appWindow.findActiveTabProvider(this.builder.host);
        if (view != null) {
            view.showEmbeddedFields();
        }

    }
}

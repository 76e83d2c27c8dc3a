/*
 * Handles a menu selection by re-displaying the document in the active tab's document view, found
 * through the builder's host; nothing happens when there is no such view.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;

class DocumentRefreshListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    DocumentRefreshListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        DocsViewBase view = this.builder.appWindow.findActiveTabProvider(this.builder.host);
        if (view != null) {
            view.viewDocument();
        }

    }
}

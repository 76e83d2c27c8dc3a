/*
 * On a widget selection, asks the application window for the documents view that belongs to the
 * builder's host and closes it; when that host has no documents view, the selection is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsViewBase;

class DocsViewCloseListener extends SelectionAdapter {
    final MainMenuBuilder owner;

    DocsViewCloseListener(MainMenuBuilder builder) {
        super();
        this.owner = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsViewBase docView = owner.appWindow.getDocumentsView(owner.host);
        if (docView != null) {
            docView.close();
        }
    }
}

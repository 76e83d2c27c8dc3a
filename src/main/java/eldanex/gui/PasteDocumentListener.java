package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that pastes the documents on the clipboard into the active documents view.
 */
class PasteDocumentListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    PasteDocumentListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.docsview.DocsViewBase view = appWindow.findActiveTabProvider(builder.host);
        if (view != null) {
            view.pasteDocuments();
        }
    }
}

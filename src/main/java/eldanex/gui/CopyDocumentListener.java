package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.errors.ConnectOptions;
import t3.utils.docsview.DocsViewBase;

/**
 * Copies the documents selected in the active documents view; built by the connection tree's
 * server menu with a server's options, it opens that server's status instead.
 */
class CopyDocumentListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;
    final ConnectOptions server;

    CopyDocumentListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
        this.server = null;
    }

    CopyDocumentListener(ConnectionTreeView view, ConnectOptions server) {
        this.appWindow = view.appWindow;
        this.builder = null;
        this.server = server;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (server != null) {
            appWindow.openServerStatusWith(server);
            return;
        }
        DocsViewBase view = appWindow.findActiveTabProvider(builder.host);
        if (view != null) {
            view.copySelectedDocuments();
        }
    }
}

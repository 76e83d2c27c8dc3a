package t3.eldanex.gui.tabs;

import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.DocumentResult;
import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.tabs2.BaseTab;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongo.DocumentCodec;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Tab showing the result of the serverStatus command of a server as a tree.
 */
public final class ServerStatusTab extends BaseTab implements t3.eldanex.gui.server.ServerStatusTab {

    public static ServerStatusTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        return new ServerStatusTab(parent, appWindow, connection);
    }

    private ServerStatusTab(Composite parent, TabOpener appWindow, Connection2 connection) {
        super(parent, appWindow, connection);

        infoLabel.setText("Server Status");
    }

    /**
     * Runs serverStatus on the tab's database (admin) off the UI thread and shows the answer.
     */
    @Override
    public void refresh() {
        if (busy) {
            Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        Display display = getDisplay();
        Connection2 connection = getConnection();
        Document command = new Document("serverStatus", 1);

        CompletableFuture.supplyAsync(() -> connection.getDatabase(databaseName).runCommand(command))
                .whenComplete((status, ex) -> {
                    if (display.isDisposed())
                        return;

                    display.asyncExec(() -> {
                        if (isDisposed())
                            return;
                        finishLoading();
                        if (ex != null) {
                            showErrorDialog("Server Status", ex.getCause() != null ? ex.getCause() : ex);
                            return;
                        }
                        DocumentResult result = new DocumentResult();
                        result.add(DocumentCodec.fromDocument(status));
                        showResult(result, /* reset */ false);
                        docsView.getTreeView().getTreeViewer().expandToLevel(2);
                    });
                });

        showProgress("Reading server status", true, false);
        dataLoaded = false;
    }
}

package t3.eldanex.gui.tabs;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;

import eldanex.gui.TabOpener;
import app.utils.BackgroundTask;
import app.utils.DocumentResult;
import app.utils.connman.Connection2;
import t3.eldanex.gui.tabs2.BaseTab;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongo.DocumentCodec;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Tab showing the dbStats document of one database as a fully expanded tree.
 */
public final class DatabaseStatsTab extends BaseTab {

    public static DatabaseStatsTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        DatabaseStatsTab tab = new DatabaseStatsTab(parent, appWindow, connection);
        tab.postCreate();
        return tab;
    }

    private DatabaseStatsTab(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        super(parent, appWindow, connection);

        infoLabel.setText("Database Statistics");
    }

    /**
     * Reads the statistics of the tab's database in the background and shows them.
     */
    @Override
    public void refresh() {
        if (busy) {
            Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        final Display display = getDisplay();
        final Connection2 connection = getConnection();
        final String database = databaseName;

        new BackgroundTask(() -> {
            try {
                Document stats = connection.getDatabase(database).runCommand(new Document("dbStats", 1));
                DocumentResult result = new DocumentResult();
                result.add(DocumentCodec.fromDocument(stats));
                display.asyncExec(() -> {
                    if (isDisposed())
                        return;
                    finishLoading();
                    showResult(result, /* reset */ false);
                    docsView.getTreeView().getViewer().expandAll();
                });
            } catch (Exception ex) {
                display.asyncExec(() -> {
                    if (isDisposed())
                        return;
                    showErrorDialog("Database Statistics", ex);
                    finishLoading();
                });
            }
        }, "DatabaseStatsTab::refresh").start();

        showProgress("Reading database statistics", true, false);
        dataLoaded = false;
    }
}

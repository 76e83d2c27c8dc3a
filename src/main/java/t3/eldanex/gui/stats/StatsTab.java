package t3.eldanex.gui.stats;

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
 * Tab showing the collStats document of one collection (its size, counts and index sizes) as a
 * fully expanded tree.
 */
public final class StatsTab extends BaseTab {

    public static StatsTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        StatsTab tab = new StatsTab(parent, appWindow, connection);
        tab.postCreate();
        return tab;
    }

    private StatsTab(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        super(parent, appWindow, connection);

        infoLabel.setText("Collection Statistics");
    }

    /**
     * Reads the statistics of the tab's collection in the background and shows them.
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
        final String collection = collectionName;

        new BackgroundTask(() -> {
            try {
                Document stats = connection.getDatabase(database).runCommand(new Document("collStats", collection));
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
                    showErrorDialog("Collection Statistics", ex);
                    finishLoading();
                });
            }
        }, "StatsTab::refresh").start();

        showProgress("Reading collection statistics", true, false);
        dataLoaded = false;
    }
}

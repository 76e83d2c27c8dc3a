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
 * Tab showing the dbStats document of one database as a fully expanded tree; subclasses show
 * another statistics command the same way.
 */
public class DatabaseStatsTab extends BaseTab {

    private final String title;

    public static DatabaseStatsTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        DatabaseStatsTab tab = new DatabaseStatsTab(parent, appWindow, connection);
        tab.postCreate();
        return tab;
    }

    private DatabaseStatsTab(FocusableControl parent, TabOpener appWindow, Connection2 connection) {
        this(parent, appWindow, connection, "Database Statistics");
    }

    /** The title names the statistics in the tab, its progress message and its errors. */
    protected DatabaseStatsTab(FocusableControl parent, TabOpener appWindow, Connection2 connection, String title) {
        super(parent, appWindow, connection);
        this.title = title;

        infoLabel.setText(title);
    }

    /** The command whose result the tab shows, run on the tab's database. */
    protected Document statsCommand() {
        return new Document("dbStats", 1);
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
        final Document command = statsCommand();

        new BackgroundTask(() -> {
            try {
                Document stats = connection.getDatabase(database).runCommand(command);
                DocumentResult result = new DocumentResult();
                result.add(DocumentCodec.fromDocument(stats));
                display.asyncExec(() -> {
                    if (isDisposed())
                        return;
                    finishLoading();
                    showResult(result, /* reset */ false);
                    docsView.getTreeView().getTreeViewer().expandAll();
                });
            } catch (Exception ex) {
                display.asyncExec(() -> {
                    if (isDisposed())
                        return;
                    showErrorDialog(title, ex);
                    finishLoading();
                });
            }
        }, getClass().getSimpleName() + "::refresh").start();

        showProgress("Reading " + title.toLowerCase(), true, false);
        dataLoaded = false;
    }
}

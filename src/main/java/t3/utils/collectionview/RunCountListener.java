package t3.utils.collectionview;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Selection handler of the "Run count(...)" menu entry: counts, on a background thread, the
 * documents of the tab's collection that match the current filter and shows the result.
 */
class RunCountListener extends SelectionAdapter {

    final CollectionTab tab;

    RunCountListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        final Shell shell = tab.getShell();
        final Connection2 connection = tab.getConnection();
        final String databaseName = tab.getDatabaseName();
        final String collectionName = tab.getCollectionName();
        final Document filter;

        try {
            filter = Document.parse(tab.currentFilterText());
        } catch (RuntimeException e) {
            Dialogs.showError(shell, "Count", "Invalid query: " + e.getMessage());
            return;
        }

        Thread worker = new Thread(() -> {
            try {
                MongoCollection<Document> collection =
                        connection.getDatabase(databaseName).getCollection(collectionName);
                long count = collection.countDocuments(filter);

                asyncOnUi(shell, () -> Dialogs.showInfo(shell, "Count",
                        "db." + collectionName + ".count(" + filter.toJson() + ")\n\n" + count + " document(s)"));
            } catch (Exception e) {
                Logger.warn(e, "Count failed on {}.{}", databaseName, collectionName);
                asyncOnUi(shell, () -> Dialogs.showError(shell, "Count", e));
            }
        }, "Collection count");
        worker.setDaemon(true);
        worker.start();
    }

    private static void asyncOnUi(Shell shell, Runnable action) {
        Display display = shell.getDisplay();

        if (!display.isDisposed()) {
            display.asyncExec(() -> {
                if (!shell.isDisposed()) {
                    action.run();
                }
            });
        }
    }
}

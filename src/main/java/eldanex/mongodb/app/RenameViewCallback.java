package eldanex.mongodb.app;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TableDataSource;

/**
 * Runs after a view was renamed: reloads the connection's tree with the database selected, or
 * shows the error when the rename failed.
 */
class RenameViewCallback extends AbstractTask {

    final TableDataSource view;
    final String newName;
    final Connection2 connection;
    final DatabaseNode database;
    final AppController mainController;

    RenameViewCallback(AppController mainController, TableDataSource view, String newName, Connection2 connection,
            DatabaseNode database) {
        this.mainController = mainController;
        this.view = view;
        this.newName = newName;
        this.connection = connection;
        this.database = database;
    }

    @Override
    public void run() {
        if (hasFailed()) {
            mainController.appWindow.showCollectionError(getFailure());
            return;
        }
        mainController.revealNode(connection, database);
    }
}

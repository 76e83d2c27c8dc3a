/*
 * Applies the result of opening a connection to the app window. On success, the connection node is
 * named, selected and renamed; on failure, the collection error is shown.
 */
package eldanex.mongodb.app;

import t3.utils.mongo.ops.AbstractTask;
import app.utils.connman.Connection2;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

class OpenConnectionTask extends AbstractTask {

    final CollectionNode connection;
    final String connectionName;
    final Connection2 connectionInfo;
    final DatabaseNode collectionInfo;
    final AppController mainController;

    OpenConnectionTask(AppController mainController, CollectionNode connection, String connectionName, Connection2 connectionInfo, DatabaseNode collectionInfo) {
        this.mainController = mainController;
        this.connection = connection;
        this.connectionName = connectionName;
        this.connectionInfo = connectionInfo;
        this.collectionInfo = collectionInfo;
    }

    @Override
    public void run() {
        if (!hasFailed()) {
            connection.setName(connectionName);
            mainController.appWindow.selectNode(connectionInfo, collectionInfo, connection, connectionName);
            mainController.appWindow.renameNode(connection, connectionName);
        } else {
            mainController.appWindow.showCollectionError(getFailure());
        }
        // Runs after either outcome, so the database named by collectionInfo on connectionInfo is
        // selected even after a failure.
        mainController.appWindow.selectDatabase(connectionInfo, collectionInfo.getName());
    }
}

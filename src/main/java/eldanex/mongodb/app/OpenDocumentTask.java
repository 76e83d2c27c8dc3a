/*
 * On success, asks the app window to create a database entry from the given node and name. On
 * failure, it shows the add-database error with the recorded failure instead.
 */
package eldanex.mongodb.app;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.ConnectionNode;

class OpenDocumentTask extends AbstractTask {

    final ConnectionNode document;
    final String documentName;
    final AppController mainController;

    OpenDocumentTask(AppController mainController, ConnectionNode document, String documentName) {
        this.mainController = mainController;
        this.document = document;
        this.documentName = documentName;
    }

    @Override
    public void run() {
        if (!hasFailed()) {
            mainController.appWindow.createDatabase(document, documentName);
        } else {
            mainController.appWindow.showAddDatabaseError(getFailure());
        }
    }
}

package eldanex.mongodb.app;

import java.util.ArrayList;

import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after collections were cleared: refreshes the databases of the cleared collections, or
 * shows the error when clearing failed.
 */
class ClearCollectionsCallback extends AbstractTask {

    final ArrayList cleared;
    final AppController mainController;

    ClearCollectionsCallback(AppController mainController, ArrayList cleared) {
        this.mainController = mainController;
        this.cleared = cleared;
    }

    @Override
    public void run() {
        // Collections cleared before a failure are empty on the server, so they are refreshed too.
        mainController.refreshCollections(cleared);
        if (hasFailed()) {
            mainController.appWindow.showCollectionError(getFailure());
        }
    }
}

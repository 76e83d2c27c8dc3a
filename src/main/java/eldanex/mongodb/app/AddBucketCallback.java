package eldanex.mongodb.app;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.DatabaseNode;

/**
 * Runs after the bucket task: creates the GridFS bucket and its tree nodes, or shows the error
 * when the server could not be read.
 */
class AddBucketCallback extends AbstractTask {

    final DatabaseNode database;
    final String bucketName;
    final AppController mainController;

    AddBucketCallback(AppController mainController, DatabaseNode database, String bucketName, Connection2 connection) {
        this.mainController = mainController;
        this.database = database;
        this.bucketName = bucketName;
    }

    @Override
    public void run() {
        if (hasFailed()) {
            mainController.appWindow.showCollectionError(getFailure());
        } else {
            mainController.appWindow.createGridFsBucket(database, bucketName);
        }
    }
}

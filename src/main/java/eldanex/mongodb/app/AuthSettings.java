package eldanex.mongodb.app;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.IndexNode;

/**
 * Runs after indexes were hidden or unhidden: redraws each index node with its new state, or
 * shows the error when the change failed.
 */
class AuthSettings extends AbstractTask {

    final List<IndexNode> indexNodes;
    final AppController mainController;

    AuthSettings(AppController mainController, Connection2 connection, List<IndexNode> indexNodes) {
        this.mainController = mainController;
        this.indexNodes = indexNodes;
    }

    @Override
    public void run() {
        if (hasFailed()) {
            mainController.appWindow.showCollectionError(getFailure());
            return;
        }
        for (Object node : indexNodes) {
            mainController.appWindow.onBucketChanged((t3.utils.tree.IndexNode) node);
        }
    }
}

package eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.NamedDataSource;

/**
 * Runs after collections were dropped: takes the dropped nodes out of the tree and refreshes their
 * databases, or shows the error when a drop failed.
 */
class DropCollectionsCallback extends AbstractTask {

    final ArrayList dropped;
    final List<? extends NamedDataSource> nodes;
    final AppController mainController;

    DropCollectionsCallback(AppController mainController, ArrayList dropped, List<? extends NamedDataSource> nodes) {
        this.mainController = mainController;
        this.dropped = dropped;
        this.nodes = nodes;
    }

    @Override
    public void run() {
        if (!dropped.isEmpty()) {
            mainController.appWindow.removeNodes(dropped);
            mainController.refreshCollections(nodes);
        }
        if (hasFailed()) {
            mainController.appWindow.showCollectionError(getFailure());
        }
    }
}

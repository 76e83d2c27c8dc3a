package eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.IndexNode;

/**
 * Background part of dropping indexes: drops each index on the server and collects the dropped
 * nodes for the callback.
 */
class DropIndexesTask extends AbstractTask {

    final List<IndexNode> indexNodes;
    final ArrayList dropped;
    final AppController mainController;

    DropIndexesTask(AppController mainController, List<IndexNode> indexNodes, ArrayList dropped) {
        this.mainController = mainController;
        this.indexNodes = indexNodes;
        this.dropped = dropped;
    }

    @Override
    public void run() {
        for (IndexNode node : indexNodes) {
            node.getConnection().getDatabase(node.getDatabaseName()).getCollection(node.getCollectionName())
                    .dropIndex(node.getIndexName());
            dropped.add(node);
        }
    }
}

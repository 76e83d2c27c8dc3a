package eldanex.mongodb.app;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.IndexNode;

/**
 * Background part of hiding or unhiding indexes: sets each index's hidden flag on the server
 * with collMod.
 */
class IndexStateTask extends AbstractTask {

    final List<IndexNode> indexNodes;
    final Connection2 connection;
    final boolean hide;
    final AppController mainController;

    IndexStateTask(AppController mainController, List<IndexNode> indexNodes, Connection2 connection, boolean hide) {
        this.mainController = mainController;
        this.indexNodes = indexNodes;
        this.connection = connection;
        this.hide = hide;
    }

    @Override
    public void run() {
        for (IndexNode node : indexNodes) {
            connection.getDatabase(node.getDatabaseName()).runCommand(new Document("collMod", node.getCollectionName())
                    .append("index", new Document("name", node.getIndexName()).append("hidden", hide)));
        }
    }
}

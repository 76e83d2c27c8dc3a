package eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.CollectionNode;

/**
 * Background part of clearing collections: removes all documents of each collection on the
 * server, keeping its indexes, and collects the cleared nodes for the callback.
 */
class DocsTableViewStateConverter extends AbstractTask {

    final List<CollectionNode> collections;
    final ArrayList cleared;
    final AppController mainController;

    DocsTableViewStateConverter(AppController mainController, List<CollectionNode> collections, ArrayList cleared) {
        this.mainController = mainController;
        this.collections = collections;
        this.cleared = cleared;
    }

    @Override
    public void run() {
        for (CollectionNode node : collections) {
            node.getConnection().getDatabase(node.getDatabaseName()).getCollection(node.getName())
                    .deleteMany(new Document());
            cleared.add(node);
        }
    }
}

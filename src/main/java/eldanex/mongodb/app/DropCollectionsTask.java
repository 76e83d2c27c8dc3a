package eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.NamedDataSource;

/**
 * Background part of dropping collections and views: drops each one on the server and collects
 * the dropped nodes for the callback.
 */
class DropCollectionsTask extends AbstractTask {

    final List<? extends NamedDataSource> nodes;
    final ArrayList dropped;
    final AppController mainController;

    DropCollectionsTask(AppController mainController, List<? extends NamedDataSource> nodes, ArrayList dropped) {
        this.mainController = mainController;
        this.nodes = nodes;
        this.dropped = dropped;
    }

    @Override
    public void run() {
        for (NamedDataSource node : nodes) {
            node.getConnection().getDatabase(node.getDatabaseName()).getCollection(node.getName()).drop();
            dropped.add(node);
        }
    }
}

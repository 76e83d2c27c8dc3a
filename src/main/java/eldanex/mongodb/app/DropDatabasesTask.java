package eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.DatabaseNode;

/**
 * Background part of dropping databases: drops each one on the server and collects the dropped
 * nodes for the callback.
 */
class DropDatabasesTask extends AbstractTask {

    final List<DatabaseNode> databases;
    final ArrayList removed;
    final AppController mainController;

    DropDatabasesTask(AppController mainController, List<DatabaseNode> databases, ArrayList removed) {
        this.mainController = mainController;
        this.databases = databases;
        this.removed = removed;
    }

    @Override
    public void run() {
        for (DatabaseNode db : databases) {
            db.getConnection().getDatabase(db.getName()).drop();
            removed.add(db);
        }
    }
}

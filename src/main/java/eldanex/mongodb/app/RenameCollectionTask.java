package eldanex.mongodb.app;

import com.mongodb.MongoNamespace;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * Background part of renaming a collection: renames it on the server within its database.
 */
class RenameCollectionTask extends AbstractTask {

    final Connection2 connection;
    final DatabaseNode database;
    final CollectionNode collection;
    final String newName;
    final AppController mainController;

    RenameCollectionTask(AppController mainController, Connection2 connection, DatabaseNode database,
            CollectionNode collection, String newName) {
        this.mainController = mainController;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.newName = newName;
    }

    @Override
    public void run() {
        connection.getDatabase(database.getName()).getCollection(collection.getName())
                .renameCollection(new MongoNamespace(database.getName(), newName));
    }
}

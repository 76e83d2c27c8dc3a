package eldanex.mongodb.app;

import org.bson.Document;

import com.mongodb.client.model.IndexOptions;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Background part of creating an index: creates it with its key document and options on the
 * server.
 */
class CreateIndexTask extends AbstractTask {

    final Connection2 connection;
    final String database;
    final String collection;
    final boolean isShow;
    final String indexState;
    final boolean[] dialogShown;
    final Document keys;
    final IndexOptions options;
    final String indexName;
    final AppController mainController;

    CreateIndexTask(AppController mainController, Connection2 connection, String database, String collection,
            boolean isShow, String indexState, boolean[] dialogShown, Document keys, IndexOptions options,
            String indexName) {
        this.mainController = mainController;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.isShow = isShow;
        this.indexState = indexState;
        this.dialogShown = dialogShown;
        this.keys = keys;
        this.options = options;
        this.indexName = indexName;
    }

    @Override
    public void run() {
        connection.getDatabase(database).getCollection(collection).createIndex(keys, options);
    }
}

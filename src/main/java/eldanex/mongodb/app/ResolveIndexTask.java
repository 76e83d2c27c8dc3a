package eldanex.mongodb.app;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.eldanex.gui.index.IndexModel;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.mongo.DocumentCodec;

/**
 * Background part of opening an index: reads the index of that name from the collection and
 * stores it as a model in the holder that the callback reads.
 */
class ResolveIndexTask extends AbstractTask {

    final IndexModel[] holder;
    final Connection2 connection;
    final String database;
    final String collection;
    final String name;
    final AppController mainController;

    ResolveIndexTask(AppController mainController, IndexModel[] holder, Connection2 connection, String database,
            String collection, String name) {
        this.mainController = mainController;
        this.holder = holder;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.name = name;
    }

    @Override
    public void run() {
        for (Document index : connection.getDatabase(database).getCollection(collection).listIndexes()) {
            if (name.equals(index.getString("name"))) {
                final IndexModel model = new IndexModel();
                model.setKeys(DocumentCodec.fromDocument((Document) index.get("key")));
                final Document options = new Document(index);
                options.remove("key");
                options.remove("v");
                options.remove("ns");
                model.setOptions(DocumentCodec.fromDocument(options));
                holder[0] = model;
                return;
            }
        }
        throw new IllegalStateException("Index '" + name + "' not found on " + database + "." + collection);
    }
}

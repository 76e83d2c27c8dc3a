package eldanex.mongodb.app;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TableDataSource;

/**
 * Background part of renaming a view: MongoDB cannot rename views, so the view is created again
 * under the new name with the same source and pipeline, and the old one is dropped.
 */
class RenameViewTask extends AbstractTask {

    final Connection2 connection;
    final DatabaseNode database;
    final TableDataSource view;
    final String newName;
    final AppController mainController;

    RenameViewTask(AppController mainController, Connection2 connection, DatabaseNode database, TableDataSource view,
            String newName) {
        this.mainController = mainController;
        this.connection = connection;
        this.database = database;
        this.view = view;
        this.newName = newName;
    }

    @Override
    public void run() {
        final MongoDatabase db = connection.getDatabase(database.getName());
        final Document info = db.listCollections().filter(new Document("name", view.getName())).first();
        if (info == null) {
            throw new IllegalStateException("View '" + view.getName() + "' not found in " + database.getName());
        }
        final Document options = info.get("options", Document.class);
        final List<Document> pipeline = options.getList("pipeline", Document.class);
        db.createView(newName, options.getString("viewOn"), pipeline);
        db.getCollection(view.getName()).drop();
    }
}

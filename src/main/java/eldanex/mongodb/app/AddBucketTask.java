package eldanex.mongodb.app;

import java.util.ArrayList;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.DatabaseNode;

/**
 * Background part of adding a GridFS bucket: reads the database's collections from the server,
 * so that an unreachable server fails the task before the bucket is created.
 */
class AddBucketTask extends AbstractTask {

    final Connection2 connection;
    final DatabaseNode database;

    AddBucketTask(AppController mainController, Connection2 connection, DatabaseNode database) {
        this.connection = connection;
        this.database = database;
    }

    @Override
    public void run() {
        connection.getDatabase(database.getName()).listCollectionNames().into(new ArrayList<>());
    }
}

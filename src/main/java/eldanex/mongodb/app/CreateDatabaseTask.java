package eldanex.mongodb.app;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Background part of adding a database: MongoDB creates a database with its first collection, so
 * this only reads the new database from the server, which fails the task when it is not reachable
 * or not permitted.
 */
class CreateDatabaseTask extends AbstractTask {

    final Connection2 connection;
    final String name;
    final AppController mainController;

    CreateDatabaseTask(AppController mainController, Connection2 connection, String name) {
        this.mainController = mainController;
        this.connection = connection;
        this.name = name;
    }

    @Override
    public void run() {
        connection.getDatabase(name).listCollectionNames().first();
    }
}

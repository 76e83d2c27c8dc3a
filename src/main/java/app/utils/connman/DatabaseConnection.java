package app.utils.connman;

import com.mongodb.client.MongoDatabase;

/**
 * A connection that gives access to the databases of a MongoDB server.
 */
public interface DatabaseConnection {
    MongoDatabase getDatabase(String name);
}

package t3.utils.docsview;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * An update of documents of one collection that the view context runs in the background; it keeps
 * the server's result for the task that runs after it.
 */
abstract class UpdateOperation extends AbstractOperation {
  final ViewContext owner;
  final Connection2 connection;
  final String database;
  final String collection;
  UpdateResult result;

  UpdateOperation(ViewContext owner, Connection2 connection, String database, String collection) {
    this.owner = owner;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
  }

  MongoCollection<Document> mongoCollection() {
    return owner.collectionOf(connection, database, collection);
  }

  /** The server's answer, or null before the update ran. */
  UpdateResult getResult() {
    return result;
  }

  long getModifiedCount() {
    return result == null ? 0 : result.getModifiedCount();
  }
}

package t3.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewException;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Runs the $rename of a field: in one document, or with upsert in every document that matches the
 * filter.
 */
class RenameFieldTask extends AbstractOperation {
  final ViewContext owner;
  final Connection2 connection;
  final String databaseName;
  final String collectionName;
  final Document filter;
  final Document update;
  final boolean upsert;

  RenameFieldTask(ViewContext owner, Connection2 connection, String databaseName, String collectionName,
      Document filter, Document update, boolean upsert) {
    this.owner = owner;
    this.connection = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.filter = filter;
    this.update = update;
    this.upsert = upsert;
  }

  @Override
  public void execute() {
    if (owner.isReadOnly()) {
      throw new DocsViewException("View has been set to read-only");
    }
    MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
    if (upsert) {
      collection.updateMany(filter, update, new UpdateOptions().upsert(true));
    } else {
      collection.updateOne(filter, update);
    }
  }
}

package t3.utils.docsview;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Renames a field of one document; fails when the document is no longer there.
 */
class UpdateOneTask extends UpdateOperation {
  final ViewContext owner;
  final Connection2 connection;
  final String database;
  final String collection;
  final Document filter;
  final String newPath;
  final Document update;
  final boolean upsert;

  UpdateOneTask(ViewContext owner, Connection2 connection, String database, String collection,
      Document filter, String newPath, Document update, boolean upsert) {
    this.owner = owner;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.filter = filter;
    this.newPath = newPath;
    this.update = update;
    this.upsert = upsert;
  }

  @Override
  public void execute() {
    result = owner.runUpdate(owner.collectionOf(connection, database, collection), false, upsert, filter, update);
    if (result.getMatchedCount() == 0 && result.getUpsertedId() == null) {
      throw new IllegalStateException("The document was not found, so the field was not renamed to '" + newPath + "'.");
    }
  }
}

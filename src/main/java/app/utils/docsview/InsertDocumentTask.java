/*
 * Background operation that inserts one BSON document into a named collection, resolved through
 * the view context for the given connection and database.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import org.bson.Document;

import app.utils.connman.Connection2;

public class InsertDocumentTask extends ReadOnlyGuardOperation {
  final Connection2 connection;
  final String database;
  final String collection;
  final Document document;
  final ViewContext owner;

  public InsertDocumentTask(ViewContext owner,
                     Connection2 connection, String database,
                     String collection, Document document) {
    super(owner);
    this.owner = owner;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.document = document;
  }

  @Override
  public void execute() {
    // The writability check inherited from ReadOnlyGuardOperation runs before the insert is sent.
    checkWritable();
    this.owner.collectionOf(
      this.connection, this.database, this.collection
    ).insertOne(this.document);
  }
}

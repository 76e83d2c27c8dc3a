package t3.utils.docsview;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.docsview.ReadOnlyGuardOperation;
import app.utils.document.DocumentNode;

/**
 * Copies the values of several fields of one document, as stored on the server, into the document
 * with the same _id in the target collection of a comparison.
 */
class ConnectionManager extends ReadOnlyGuardOperation {
  final ViewContext owner;
  final Connection2 sourceConnection;
  final String sourceDatabase;
  final String sourceCollection;
  final Object documentId;
  final List<DocumentNode> fields;
  final Connection2 targetConnection;
  final String targetDatabase;
  final String targetCollection;

  ConnectionManager(ViewContext owner, Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
      String documentCollection, Object documentId, List<DocumentNode> fields,
      Connection2 targetConnection, String targetDatabase, String targetCollection, Object copyMode) {
    super(owner);
    this.owner = owner;
    this.sourceConnection = sourceConnection;
    this.sourceDatabase = sourceDatabase;
    this.sourceCollection = sourceCollection;
    this.documentId = documentId;
    this.fields = fields;
    this.targetConnection = targetConnection;
    this.targetDatabase = targetDatabase;
    this.targetCollection = targetCollection;
  }

  @Override
  public void execute() {
    Document byId = new Document("_id", documentId);
    Document source = owner.collectionOf(sourceConnection, sourceDatabase, sourceCollection).find(byId).first();
    if (source == null) {
      throw new IllegalStateException("Document not found in " + sourceDatabase + "." + sourceCollection);
    }
    Document values = new Document();
    for (DocumentNode field : fields) {
      values.put(field.getPath(), CopyValueTask.valueAt(source, field.getPath()));
    }
    owner.collectionOf(targetConnection, targetDatabase, targetCollection).updateOne(byId, new Document("$set", values));
  }
}

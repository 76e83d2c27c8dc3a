package t3.utils.docsview;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.docsview.ReadOnlyGuardOperation;
import app.utils.document.DocumentNode;

/**
 * Copies the value of one field of a document, as stored on the server, into the document with
 * the same _id in the target collection of a comparison.
 */
class CopyValueTask extends ReadOnlyGuardOperation {
  final ViewContext owner;
  final Connection2 sourceConnection;
  final String sourceDatabase;
  final String sourceCollection;
  final Object documentId;
  final DocumentNode field;
  final Connection2 targetConnection;
  final String targetDatabase;
  final String targetCollection;

  CopyValueTask(ViewContext owner, Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
      String documentCollection, Object documentId, DocumentNode field,
      Connection2 targetConnection, String targetDatabase, String targetCollection, Object copyMode) {
    super(owner);
    this.owner = owner;
    this.sourceConnection = sourceConnection;
    this.sourceDatabase = sourceDatabase;
    this.sourceCollection = sourceCollection;
    this.documentId = documentId;
    this.field = field;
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
    String path = field.getPath();
    owner.collectionOf(targetConnection, targetDatabase, targetCollection)
        .updateOne(byId, new Document("$set", new Document(path, valueAt(source, path))));
  }

  /**
   * The value at a dotted path of a document, where a numeric segment picks an array element;
   * null when the path leads nowhere.
   */
  static Object valueAt(Document document, String path) {
    Object value = document;
    for (String segment : path.split("\\.")) {
      if (value instanceof Document) {
        value = ((Document) value).get(segment);
      }
      else if (value instanceof List && segment.matches("\\d+") && Integer.parseInt(segment) < ((List<?>) value).size()) {
        value = ((List<?>) value).get(Integer.parseInt(segment));
      }
      else {
        return null;
      }
    }
    return value;
  }
}

package t3.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewException;
import t3.utils.json.JsonFormatter;

/**
 * Renames a field of an object inside an array, which $rename cannot reach: the object is read,
 * its key renamed in place (keeping the key order), and the object written back with $set.
 */
class RenameInArrayTask extends UpdateOperation {
  final ViewContext owner;
  final Document filter;
  final Connection2 connection;
  final String databaseName;
  final String collectionName;
  final Object id;
  final List<String> parentSegments;
  final String newName;
  final String oldName;
  final String oldPath;
  final String newPath;

  RenameInArrayTask(ViewContext owner, Document filter, Connection2 connection, String databaseName, String collectionName,
      Object id, List<String> parentSegments, String newName, String oldName, String oldPath, String newPath) {
    this.owner = owner;
    this.filter = filter;
    this.connection = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.id = id;
    this.parentSegments = parentSegments;
    this.newName = newName;
    this.oldName = oldName;
    this.oldPath = oldPath;
    this.newPath = newPath;
  }

  @Override
  public void execute() {
    if (owner.isReadOnly()) {
      throw new DocsViewException("View has been set to read-only");
    }
    MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
    Document document = collection.find(filter).first();
    if (document == null) {
      throw new IllegalStateException("Could not find document with id '" + id + "'");
    }

    Object parent = JsonFormatter.getAtPath(document, parentSegments);
    if (!(parent instanceof Document) || !((Document) parent).containsKey(oldName)) {
      throw new IllegalStateException("Could not find field '" + oldPath + "'");
    }
    Document object = (Document) parent;
    if (object.containsKey(newName)) {
      throw new IllegalStateException("Field '" + newPath + "' already exists");
    }

    Document renamed = new Document();
    for (Map.Entry<String, Object> entry : object.entrySet()) {
      renamed.put(entry.getKey().equals(oldName) ? newName : entry.getKey(), entry.getValue());
    }

    result = collection.updateOne(filter, new Document("$set", new Document(String.join(".", parentSegments), renamed)));
  }
}

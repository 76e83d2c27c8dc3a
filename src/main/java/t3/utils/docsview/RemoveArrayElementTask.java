package t3.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewException;
import app.utils.document.ArrayField;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Removes one element of an array by its index: the array is read, the element taken out on the
 * client, and the array written back with $set.
 */
class RemoveArrayElementTask extends AbstractOperation {
  final ViewContext owner;
  final Connection2 connection;
  final String databaseName;
  final String collectionName;
  final Object id;
  final List<String> arraySegments;
  final String index;
  final ArrayField array;

  RemoveArrayElementTask(ViewContext owner, Connection2 connection, String databaseName, String collectionName,
      Object id, List<String> arraySegments, String index, ArrayField array) {
    this.owner = owner;
    this.connection = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.id = id;
    this.arraySegments = arraySegments;
    this.index = index;
    this.array = array;
  }

  @Override
  public void execute() {
    if (owner.isReadOnly()) {
      throw new DocsViewException("View has been set to read-only");
    }
    MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
    Document filter = new Document("_id", id);
    Document document = collection.find(filter).first();
    if (document == null) {
      throw new IllegalStateException("Could not find document with id '" + id + "'");
    }

    Object elements = JsonFormatter.getAtPath(document, arraySegments);
    int position = Integer.parseInt(index);
    if (!(elements instanceof List) || position < 0 || position >= ((List<?>) elements).size()) {
      throw new IllegalStateException("Could not find element " + index + " of array '" + array.getPath() + "'");
    }
    ((List<?>) elements).remove(position);

    collection.updateOne(filter, new Document("$set", new Document(array.getPath(), elements)));
  }
}

package t3.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Binary;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewException;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Reads a file and stores its bytes as the binary value of one field. A file that cannot be read is
 * handed to the failure consumer and nothing is written.
 */
class LoadBinaryFieldTask extends AbstractOperation {
  final ViewContext owner;
  final File file;
  final Consumer<Exception> onReadFailure;
  final DocumentNode node;
  final String path;
  final Connection2 connection;
  final String databaseName;
  final String collectionName;
  final Document filter;

  LoadBinaryFieldTask(ViewContext owner, File file, Consumer<Exception> onReadFailure, DocumentNode node, String path,
      Connection2 connection, String databaseName, String collectionName, Document filter) {
    this.owner = owner;
    this.file = file;
    this.onReadFailure = onReadFailure;
    this.node = node;
    this.path = path;
    this.connection = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.filter = filter;
  }

  @Override
  public void execute() {
    if (owner.isReadOnly()) {
      throw new DocsViewException("View has been set to read-only");
    }
    byte[] data;
    try {
      data = Files.readAllBytes(file.toPath());
    }
    catch (IOException e) {
      onReadFailure.accept(e);
      return;
    }

    Binary value = new Binary(data);
    MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
    collection.updateOne(filter, new Document("$set", new Document(path, value)));
    node.setValue(value);
  }
}

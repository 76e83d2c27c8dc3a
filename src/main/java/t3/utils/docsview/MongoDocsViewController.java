package t3.utils.docsview;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import com.mongodb.client.result.DeleteResult;

import app.mongo.purge.PurgeWorker;
import app.utils.JsonWriteMode;
import app.utils.JsonWriterOptions;
import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.ValueDisplayMode;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.DocsQuery;

/**
 * The document operations of a documents view on MongoDB: each call is handed to the view context,
 * which builds the filter and update and runs them in the background.
 */
public class MongoDocsViewController {

  private final ViewContext context;

  public MongoDocsViewController(ViewContext context) {
    this.context = context;
  }

  /**
   * The documents that the nodes belong to, each once, in selection order.
   */
  public static List<Document> toDocuments(List<DocumentNode> nodes) {
    List<Document> documents = new ArrayList<>();
    for (Object root : ViewContext.collectUniqueParents(nodes)) {
      documents.add(DocumentCodec.toDocument((Collection2) root));
    }
    return documents;
  }

  public boolean isReadOnly() {
    return context.isReadOnly();
  }

  public String toJson(DocumentNode node, JsonWriteMode mode) {
    return context.formatNode(node, JsonWriterOptions.valueOf(mode.name()));
  }

  public String toJson(Collection2 document, JsonWriteMode mode) {
    return toJson((DocumentNode) document, mode);
  }

  public boolean validateJson(String json, boolean lenient) throws JsonValidationException {
    return context.validateJson(json, lenient);
  }

  public String formatValue(DocumentNode node, ValueDisplayMode displayMode) {
    return context.formatForCopy(node, displayMode);
  }

  public String formatNodes(List<DocumentNode> nodes) {
    return context.serializeSelection(nodes);
  }

  public void collectDeletions(
      List<DocumentNode> selection,
      LinkedHashSet<Collection2> fullDocuments,
      LinkedHashMap<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>> partials,
      SelectionCounts counts) {
    context.groupSelection(selection, fullDocuments, partials, counts);
  }

  public boolean setValue(Connection2 connection, String database, String collection, DocsView view, DocumentNode node, FieldType type, Object value) {
    return context.updateFieldValue(connection, database, collection, view, node, type, value);
  }

  public boolean setValueScoped(Connection2 connection, String database, String collection, DocsView view, DocumentNode node, String query,
      Object value, DocumentScope scope, boolean convertExisting) {
    return context.editValue(connection, database, collection, view, node, query, value, scope, convertExisting);
  }

  public boolean addField(Connection2 connection, String database, String collection, DocsView view, DocumentNode parent,
      List<DocumentNode> ancestors, int startIndex, DocumentNode newField, DocumentScope scope, String query,
      Function<DocumentNode, Boolean> applyToAllDocuments) {
    return context.addNewValue(connection, database, collection, view, parent, ancestors, startIndex, newField, scope, query, applyToAllDocuments);
  }

  public String addFieldScoped(Connection2 connection, String database, String collection, DocsView view, Database parent, String query,
      FieldType type, String fieldName, Object value, DocumentScope scope) {
    return context.addField(connection, database, collection, view, parent, query, type, fieldName, value, scope);
  }

  public boolean renameField(Connection2 connection, String database, String collection, DocsView view, DocumentNode node, String newName) {
    return context.renameFieldTo(connection, database, collection, view, node, newName);
  }

  public boolean renameFieldScoped(Connection2 connection, String database, String collection, DocsView view, DocumentNode node, String query,
      String newName, DocumentScope scope) {
    return context.moveField(connection, database, collection, view, node, query, newName, scope);
  }

  public boolean removeField(Connection2 connection, String database, String collection, DocsView view, DocumentNode node, String query,
      int skip, int limit) {
    return context.removeField(connection, database, collection, view, node, query, skip, limit);
  }

  public boolean addElement(Connection2 connection, String database, String collection, DocsView view, ArrayField array, FieldType type, Object value) {
    return context.addArrayElement(connection, database, collection, view, array, type, value);
  }

  public boolean removeElement(Connection2 connection, String database, String collection, DocsView view, ArrayField array, String index) {
    return context.removeArrayElement(connection, database, collection, view, array, index);
  }

  public boolean removeFirstOrLastElement(Connection2 connection, String database, String collection, DocsView view, ArrayField array, boolean fromEnd) {
    return context.popArrayElement(connection, database, collection, view, array, fromEnd);
  }

  public DocsViewEvent refreshDocument(Connection2 connection, String database, String collection, Collection2 document, DocsView view) {
    return context.refreshDocument(connection, database, collection, document, view);
  }

  /** Starts reading count documents of the query, from skip on (-1 for the last page), into the view. */
  public DocsViewEvent createPageRequest(Connection2 connection, DocsQuery query, int count, int skip, DocsView view) {
    return context.startPagedQuery(connection, query, count, skip, view);
  }

  /**
   * Starts reading the rows from .. to - 1 past the first loaded ones that the view holds already,
   * so that only the missing rows are read.
   */
  public DocsViewEvent createRangeRequest(Connection2 connection, DocsQuery query, int from, int to, int loaded, DocsView view) {
    return context.fetchNextPage(connection, query, from + loaded, to - from, to - from, view);
  }

  /**
   * Counts the documents of the query in the background; the listener gets the request, the count
   * (null on failure) and the failure (or null).
   */
  @SuppressWarnings("unchecked")
  public DocsViewEvent createCountRequest(DocsQuery query, DocsView view, TriConsumer listener) {
    long[] count = {0L};
    return context.runDeferredTask(new LongResultTask(context, count, query), view, event -> new AbstractTask() {
      @Override
      public void run() {
        listener.accept(event, hasFailed() ? null : count[0], getFailure());
      }
    });
  }

  public DocsViewEvent fetchDocument(Connection2 connection, String database, String collection, Object id, DocsView view,
      BiConsumer<Collection2, Throwable> whenDone) {
    return context.getDocumentById(connection, database, collection, id, view, whenDone);
  }

  public boolean insertDocument(Connection2 connection, String database, String collection, Collection2 document,
      BiConsumer<Throwable, Collection2> whenDone) throws JsonValidationException {
    return context.saveDocument(connection, database, collection, document, whenDone);
  }

  public boolean updateDocument(Connection2 connection, String database, String collection, DocsView view, Collection2 document,
      String json, Document query, AbstractTask callback, Collection2[] updatedDocument) throws JsonValidationException {
    return context.updateFromJsonAsync(connection, database, collection, view, document, json, query, callback, updatedDocument);
  }

  public void updateDocuments(Connection2 connection, String database, String collection, String query, String update,
      boolean upsert, boolean multi, boolean pipeline, DocsView view, Function onUpdated, BiConsumer<String, Throwable> onError)
      throws JsonValidationException {
    context.updateDocumentsFromQuery(connection, database, collection, query, update, pipeline, upsert, multi, view, onUpdated, onError);
  }

  /**
   * Deletes the documents matching the filter; the callback gets the failure, or null on success.
   */
  public void deleteDocument(Connection2 connection, String database, String collection, Document filter, Consumer<Throwable> callback) {
    context.deleteManyAsync(connection, database, collection, filter)
        .whenComplete((result, error) -> callback.accept((Throwable) error));
  }

  /**
   * A worker that deletes the documents of one request and keeps them in the collection's history
   * first; each request takes a new one.
   */
  public PurgeWorker getHistoryService() {
    return new PurgeWorker();
  }

  /**
   * Deletes the documents matching the filter; the future completes with the driver's result.
   */
  @SuppressWarnings("unchecked")
  public CompletableFuture<DeleteResult> deleteDocuments(Connection2 connection, String database, String collection, Document filter) {
    return context.deleteManyAsync(connection, database, collection, filter);
  }

  public boolean deleteNodes(Connection2 connection, String database, String collection, LinkedHashSet<Collection2> documents,
      LinkedHashMap<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>> nodes,
      TriConsumer<Throwable, java.util.Collection<Collection2>, Map<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>>> whenDone) {
    return context.deleteDocuments(connection, database, collection, documents, nodes, whenDone);
  }

  public void exportBinary(DocumentNode node, File target, Consumer<Exception> onFailure, Runnable onSuccess) {
    context.writeBinaryFieldToFile(node, target, onFailure, onSuccess);
  }

  public boolean importBinary(Connection2 connection, String database, String collection, DocsView view, DocumentNode node, File file,
      Consumer<Exception> whenDone) {
    return context.loadBinaryFieldFromFile(connection, database, collection, view, node, file, whenDone);
  }
}

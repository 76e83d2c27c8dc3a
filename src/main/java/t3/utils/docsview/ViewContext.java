/*
 * Turns editing, query and copy actions on documents shown in a view into MongoDB filters and
 * update documents, built mostly from a node's dotted path and the _id of its root document. Most
 * write methods check their input first, report problems through the view and return false. They
 * then pair an operation with a UI task and hand both to runTask, which runs the operations in
 * order and passes the modified-document count to the UI task. Query methods build a ParsedQuery
 * and a DocsViewEvent, submit a count, find or page task to a thread pool and register the future
 * with TaskRegistry under that event, so cancel and shutdown can stop it. Collection copies go to
 * the import/export delegate, and the selection helpers sort selected nodes into whole documents,
 * fields and array indices.
 */
package t3.utils.docsview;

import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.compare.DocumentComparator;
import app.compare.ui.CompareEditor;
import t3.utils.connman.provider.ConnectionCache;
import t3.eldanex.gui.collectionhistory.ConflictResolution;
import app.utils.BackgroundTask;
import app.utils.BsonTypes;
import app.utils.FilterSpec;
import app.utils.DocumentResult;
import app.utils.EditorSettings;
import app.utils.JsonWriterOptions;
import app.utils.SizeFormat;
import app.utils.TriConsumer;
import app.utils.docsview.ElementAddedTask;
import app.utils.docsview.ElementRemoveTask;
import app.utils.docsview.AddFieldTask;
import app.utils.docsview.ConsumerTask;
import app.utils.docsview.CopyArrayElementsTask;
import app.utils.docsview.CurrentOpsTask;
import app.utils.docsview.DeleteDocumentsTask;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentLoadCallback;
import app.utils.docsview.DocumentRemoveTask;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.FieldAddedTask;
import app.utils.docsview.IndexPropertiesUpdateTask;
import app.utils.docsview.InsertDocumentTask;
import app.utils.docsview.ListIndexesTask;
import app.utils.docsview.QueryCallback;
import app.utils.docsview.ReadOnlyable;
import app.utils.docsview.RefreshDocumentTask;
import app.utils.docsview.DocsViewLoader;
import app.utils.docsview.UiRefreshTask;
import app.utils.docsview.UpdateDocumentTask;
import app.utils.docsview.UpdateValuesTask;
import app.utils.docsview.ValueDisplayMode;
import app.utils.docsview.ViewNode;
import t3.utils.plan.ExplainResult;
import t3.utils.plan.ExplainMode;
import t3.utils.bulk.BulkUpdateTracker;
import t3.utils.pairs.EndpointSide;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.ThreadPools;
import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DiffSide;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.document.FormattedValue;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.jsoneditor.Escaper;
import t3.utils.json.JsonDocuments;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.DocumentCodec;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.copy.CopyViewsTask;
import t3.utils.importexport.ImportExportService;
import t3.utils.extjson.JsonParser2;
import t3.utils.mongo.ops.AbstractOperation;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.mongo.ops.OperationRunner;
import t3.utils.mongo.pairs.PairCopyRequest;
import t3.utils.mongo.query.Callback2;
import t3.utils.mongo.query.CountTask;
import t3.utils.mongo.query.FindTask;
import t3.utils.mongo.query.PageLoadTask;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import app.utils.uuid.AppSettings;
import t3.utils.ui.UiThread;

public final class ViewContext {

  /**
   * A check that always reports writable; the public constructor installs it, so a context is
   * writable until withReadOnlyCheck supplies another check.
   */
  private static final ReadOnlyable NEVER_READ_ONLY = () -> false;

  /**
   * Returned by runDatabaseCommand, which therefore returns true whenever it completes without
   * throwing.
   */
  private static final boolean ENABLED = true;

  /**
   * Receives copyCollectionTo and copyCollection calls unchanged; no other method in this class
   * uses it.
   */
  private final ImportExportService delegate;
  private final ReadOnlyable readOnlyCheck;

  /**
   * Private so that a custom read-only check can only be attached through withReadOnlyCheck.
   */
  private ViewContext(
      ImportExportService delegate,
      ReadOnlyable readOnlyCheck) {

    this.delegate = delegate;
    this.readOnlyCheck = readOnlyCheck;
  }

  public ViewContext(ImportExportService delegate) {
    this(delegate, NEVER_READ_ONLY);
  }

  /**
   * Both fields are final, so a different check means a new instance; the result shares this
   * instance's delegate, and this instance keeps its own check.
   */
  public ViewContext withReadOnlyCheck(ReadOnlyable readOnlyCheck) {
    // copy with updated read-only check
    return new ViewContext(delegate, readOnlyCheck);
  }

  /**
   * Sets one field of one document, matched by the _id of its root. Returns false without writing
   * when the new value is null, equal to the old value, or numerically equal or equivalent by
   * BsonTypes. Otherwise the local node is changed at once and the write runs asynchronously, with
   * SetValueTask keeping the old value. Returns true as soon as the write is scheduled, not when
   * it succeeds.
   */
  public boolean updateFieldValue(
      Connection2 connection,
      String database,
      String collection,
      DocsView view,
      DocumentNode node,
      FieldType newType,
      Object newValue) {

    Object oldValue = node.getValue();
    if (newValue == null) {
      return false; // nothing to update
    }

    if (newValue.equals(oldValue)) {
      return false; // no change
    }

    if (BsonTypes.isNumericEqual(oldValue, newValue)) {
      return false; // no change
    }

    if (BsonTypes.isEquivalentValue(oldValue, newValue)) {
      return false; // no change
    }

    // The root is needed because the update is keyed by the _id of the whole document, even for a
    // deeply nested field.
    Collection2 doc = node.getDocumentRoot();
    if (doc == null) {
      Logger.debug("updateFieldValue: Empty document root!" + " (" + node.getPath() + ")");
      view.showDocumentError(node, oldValue, new Exception("Internal error"));
      return false;
    }

    // When a projection excludes _id there is no key to match the document by, so the edit is
    // refused and reported at the node.
    if (doc.getIdNode() == null) {
      Logger.debug("updateFieldValue: No document id was found (" + node.getPath() + ")");
      view.showDocumentError(node, oldValue, new Exception("_id field is currently excluded."));
      return false;
    }

    Object id = doc.documentIdValue(new JsonFormatter());

    Document q = new Document("_id", id);
    // The node's full dotted path is the $set key, so a nested field changes in place without the
    // rest of the document being sent.
    Document u = new Document("$set", new Document(node.getPath(), newValue));

    // The tree is updated before the server replies; oldValue goes to SetValueTask so the result
    // task still has the value from before the edit.
    node.setValue(newValue);
    node.setType(newType);
    view.onDocumentRemoved(node);

    SetValueTask updateUi = new SetValueTask(this, view, node, oldValue);
    // Per createUpdate's parameter order this is a single-document update (multi false) with
    // upsert on.
    UpdateOperation execute = createUpdate(connection, database, collection, q, u, false, true);

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Renames a field of one document. Dotted names are refused because a dot would be read as a
   * nested path. A field outside any array gets a $rename from its old full path to its new one. A
   * field inside an array goes to RenameInArrayTask along with the parent's path segments and both
   * names and paths. The node's name changes locally before the write is sent.
   */
  public boolean renameFieldTo(
      Connection2 connection,
      String database,
      String collection,
      DocsView view,
      DocumentNode node,
      String newName) {

    String titleOnError = "Rename failed";
    String oldName = node.getName();
    // Captured before setName because afterwards getPath gives the new path, and the $rename needs
    // both.
    String oldPath = node.getPath();

    if (oldName.equals(newName)) {
      return false; // no change
    }

    // For example, "a.b" is rejected here, before anything in the tree changes.
    if (newName.indexOf('.') >= 0) {
      view.showErrorMessage(titleOnError, new Exception("Field names cannot contain a '.'"));
      return false;
    }

    Collection2 doc = node.getDocumentRoot();
    if (doc == null) {
      Logger.error("rename field: Empty document root!");
      view.showDocumentError(node, oldName, new Exception("Internal error"));
      return false;
    }

    if (doc.getIdNode() == null) {
      Logger.error("rename field: No document _id was found");
      view.showDocumentError(node, oldName, new Exception("_id field is currently excluded."));
      return false;
    }

    Object id = doc.documentIdValue(new JsonFormatter());

    Document q = new Document("_id", id);

    UpdateOperation execute;
    AbstractTask updateUi;

    // The array container decides the update strategy: plain fields use $rename, and array members
    // use a dedicated task.
    if (node.getArrayContainer() == null) {
      // rename of a regular field that has no parent array

      node.setName(newName);
      view.onDocumentRemoved(node);

      updateUi = new UpdateDocumentTask(ViewContext.this, view, titleOnError, node, oldName);
      // Read after setName so it reflects the new name under the same parent.
      String newPath = node.getPath();
      Document u = new Document("$rename", new Document(oldPath, newPath));
      // startRenameOperation builds an UpdateOneTask that also receives newPath, with upsert on.
      execute = startRenameOperation(connection, database, collection, q, u, newPath, true);
    }
    else {
      // rename of a field inside an array

      DocumentNode parent = node.getParent();
      if (parent == null) {
        view.showErrorMessage(titleOnError, new Exception("Could not find parent of field"));
        return false;
      }

      // Taken from the parent, so renaming the node does not change these segments; they locate
      // the element that holds the field.
      List<String> pathSegments = parent.getPathSegments();
      node.setName(newName);
      String newPath = node.getPath();
      view.onDocumentRemoved(node);

      updateUi = new ElementAddedTask(
          ViewContext.this,
          view,
          titleOnError,
          node);

      execute = new RenameInArrayTask(
          ViewContext.this,
          q,
          connection,
          database,
          collection,
          id,
          pathSegments,
          newName,
          oldName,
          oldPath,
          newPath);
    }

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Reloads one document by its _id with a limit of one and hands the result and the existing
   * document to a DocumentLoadCallback. Returns null, after showing an error, when the document
   * was loaded without its _id. Otherwise it returns the event under which the find is registered,
   * so the caller can cancel it.
   */
  public DocsViewEvent refreshDocument(
      Connection2 connection,
      String database,
      String collection,
      Collection2 existingDocument,
      DocsView view) {

    final DocsViewEvent mainEvent;

    if (existingDocument.getIdNode() == null) {
      String error = "_id field is currently excluded.";
      view.showErrorMessage("Failed to retrieve document", new Exception(error));
      Logger.debug("refreshDocument: " + error + " (" + existingDocument.toString());
      return null;
    }

    // The same _id extraction used by the editing methods, so the reload matches the document the
    // view is showing.
    Object id = existingDocument.documentIdValue(new JsonFormatter());
    Document q = new Document("_id", id);
    Logger.debug("q={0}", q);
    ParsedQuery parsedQuery = ParsedQuery.of(connection, database, collection)
        .withFilter(q)
        .withLimit(1);
    mainEvent = new DocsViewEvent(parsedQuery);

    DocumentLoadCallback then = new DocumentLoadCallback(
        ViewContext.this,
        view, mainEvent, id,
        existingDocument);

    FindTask findTask = new FindTask(connection, parsedQuery, then);
    // The pattern repeated by every query method: submit to the immediate pool, register the
    // future under the event so cancel(mainEvent) can reach it, then let DocsViewLoader attach the
    // view to the running task.
    Future<?> future = ThreadPools.IMMEDIATE_POOL.submit(findTask);
    TaskRegistry.register(mainEvent, future, findTask);
    DocsViewLoader.start3(view, findTask, future, mainEvent);
    return mainEvent;
  }

  /**
   * Inserts a document that the user composed. The key is set to _id and a fresh ObjectId is
   * appended when the document has none, so the inserted document always carries an _id. The
   * conversion to a BSON Document runs on the calling thread; the insert runs asynchronously.
   * Returns true once submitted, and the consumer gets the throwable that OperationRunner passes
   * along with the document.
   */
  public boolean saveDocument(
      Connection2 connection,
      String database,
      String collection,
      Collection2 document,
      BiConsumer consumer) throws JsonValidationException {

    document.setKey("_id");

    if (document.getIdNode() == null) {
      document.appendChild(new DocumentNode("_id", FieldType.OBJECT_ID, new ObjectId()));
    }

    Document mongoDocument = DocumentCodec.toDocument(document);

    InsertDocumentTask task = new InsertDocumentTask(
        this,
        connection,
        database,
        collection,
        mongoDocument);

    OperationRunner.submitAsync(task, (Consumer<Throwable>) t -> consumer.accept(t, document));

    return true;
  }

  /**
   * Runs on the calling thread and returns the driver's result. How existing _ids are treated
   * depends on the ConflictResolution value, via prepareModels.
   */
  public BulkWriteResult bulkWriteDocuments(
      Connection2 connection,
      String database,
      String collection,
      List<Document> documents,
      ConflictResolution scope) {

    List<? extends WriteModel<Document>> models = prepareModels(documents, scope);

    MongoCollection<Document> dbCollection = collectionOf(connection, database, collection);
    return dbCollection.bulkWrite(models);
  }

  /**
   * Chooses the write models by scope. The constants are compared with equals on the constant, so
   * a null scope or any other value falls through to plain inserts.
   */
  private List<? extends WriteModel<Document>> prepareModels(
      List<Document> documents,
      ConflictResolution scope) {

    final List<? extends WriteModel<Document>> models;

    if (ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS.equals(scope)) {
      models = prepareOverwrites(documents);
    }
    else if (ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS.equals(scope)) {
      models = prepareInsertWithNewIds(documents);
    }
    else {
      models = prepareInserts(documents);
    }
    return models;
  }

  /**
   * The id type comes from the application settings; the default branch produces an ObjectId for
   * that setting and for any type not listed.
   */
  private Object newDocumentId() {
    switch (AppSettings.getInstance().getDefaultIdType()) {
      case STRING_OBJECT_ID:
        return new ObjectId().toString();
      case STRING_UUID:
        return UUID.randomUUID().toString();
      case UUID:
        return UUID.randomUUID();
      default:
        return new ObjectId();
    }
  }

  /**
   * Every document gets a freshly generated _id via put, which changes the caller's Document
   * objects in place and replaces any _id they had, so each document is inserted as new.
   */
  private List<? extends WriteModel<Document>> prepareInsertWithNewIds(List<Document> documents) {
    List<InsertOneModel<Document>> models = new ArrayList<>(documents.size());
    for (Document document : documents) {
      document.put("_id", newDocumentId());
      models.add(new InsertOneModel<>(document));
    }
    return models;
  }

  /**
   * Documents are inserted as given, keeping any _id they already carry.
   */
  private List<? extends WriteModel<Document>> prepareInserts(List<Document> documents) {
    List<InsertOneModel<Document>> models = new ArrayList<>(documents.size());
    for (Document document : documents) {
      models.add(new InsertOneModel<>(document));
    }
    return models;
  }

  /**
   * Each document replaces the one with the same _id, or is inserted if none exists. A document
   * without _id is inserted as a new document.
   */
  private List<? extends WriteModel<Document>> prepareOverwrites(
      List<Document> documents) {

    List<WriteModel<Document>> models = new ArrayList<>(documents.size());
    for (Document document : documents) {
      if (!document.containsKey("_id")) {
        models.add(new InsertOneModel<>(document));
        continue;
      }
      // Only the _id is used as the filter, and upsert is on, so a missing document is inserted
      // under that same _id instead of being skipped.
      Document key = new Document("_id", document.get("_id"));

      ReplaceOneModel<Document> model = new ReplaceOneModel<>(key, document,
          new ReplaceOptions().upsert(true));
      models.add(model);
    }
    return models;
  }

  /**
   * Every caller in this class passes true for withVisiblePageRefreshUi.
   */
  private Callback2 newResultCallback(
      DocsView view,
      DocsViewEvent mainEvent,
      boolean withVisiblePageRefreshUi) {

    return new QueryCallback(
        this,
        view,
        mainEvent,
        withVisiblePageRefreshUi);
  }

  // skip value that starts the last page of the result
  private static int lastPageSkip(long documentCount, int batchSize) {

    // The cast to int below needs the count to fit, so larger results cannot jump to the last page
    // and the user gets this message instead.
    if (documentCount > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Current query returns too many documents"
          + " (more than " + Integer.MAX_VALUE + ")."
          + " Cannot skip to the end.\n\n"
          + "Please refine your query."
      );
    }

    int total = (int) documentCount;
    int totalPages = total / batchSize;

    if (total % batchSize > 0) {
      totalPages += 1;
    }

    // Example: 25 documents with a batch size of 10 give 2 full pages plus 1 partial, so 3 pages,
    // last index 2 and skip 20. With 30 documents it is 3 pages, so also skip 20. With 0 documents
    // the index is -1, clamped to 0, so skip 0.
    int lastPageIndex = totalPages - 1;
    return Math.max(lastPageIndex, 0) * batchSize;
  }

  /**
   * Builds a ParsedQuery from the query, projection and sort strings plus skip, limit and
   * collation, and starts a count task that then loads one page through the result callback. An
   * offset of -1 asks for the last page; that needs the total count, which is fetched here on the
   * calling thread before any task is submitted. allowDiskUse is only applied for servers at
   * version 4.4 or later. Returns the event that identifies this load.
   */
  public DocsViewEvent startQuery(Connection2 connection,
      String database,
      String collection,
      String queryString,
      String projectionString,
      String sortString,
      int skip,
      int limit,
      boolean allowDiskUse,
      Collation collation,
      int pageSize,
      int offset,
      DocsView view) throws Exception {

    // Logs the inclusive row range; for example, offset 40 and page size 20 log (40 , 59).
    Logger.debug(String.format("starting new query (%d , %d): query=%s projection=%s sort=%s skip=%d limit=%d",
        offset, offset + pageSize - 1, queryString, projectionString, sortString, skip, limit));

    ParsedQuery parse = ParsedQuery.of(connection, database, collection)
        .withQueryAndProjection(queryString, projectionString)
        .withSort(sortString)
        .withSkip(skip)
        .withLimit(limit);

    if (allowDiskUse && connection.isAtLeast(MongoServerVersion.ofMajorMinor(4, 4))) {
      parse.setAllowDiskUse(allowDiskUse);
    }

    if (collation != null) {
      parse.withCollation(collation);
    }

    int startIndex = offset;
    if (offset == -1) {
      startIndex = lastPageSkip(parse.totalCount(), pageSize);
    }
    // Page start and batch size are stored on the query itself, so the tasks and callbacks reached
    // through it see the same paging.
    parse.setPageStart(startIndex);
    parse.setBatchSize(pageSize);

    final DocsViewEvent mainEvent = new DocsViewEvent(parse);
    Callback2 then = newResultCallback(view, mainEvent, true);

    // The same start index is passed to both the query and the count task, so the page loaded
    // matches what the query records.
    CountTask countTask = new CountTask(connection, parse, 0, pageSize, startIndex, then);

    Future<?> future = ThreadPools.IMMEDIATE_POOL.submit(countTask);
    TaskRegistry.register(mainEvent, future, countTask);
    DocsViewLoader.start3(view, countTask, future, mainEvent);

    return mainEvent;
  }

  /**
   * Same flow as startQuery for an already built query. The page size is clamped to at least 1, so
   * the page arithmetic never divides by zero. The arithmetic is done in long and cast back to int
   * for the page start.
   */
  public DocsViewEvent startPagedQuery(Connection2 connection,
      DocsQuery parsedQuery,
      int pageSize,
      int offset,
      DocsView view) {

    int batchSize = Math.max(pageSize, 1);

    long startIndex = offset;
    if (offset == -1) {
      long documentCount = parsedQuery.totalCount();
      long totalPages = documentCount / batchSize;

      // note: empty result set will make pages '0'
      if (documentCount % batchSize > 0) {
        totalPages += 1;
      }

      // With no documents, totalPages is 0 and the first page is used.
      long lastPageIndex = Math.max(totalPages - 1, 0);
      // Example: a page size of 0 becomes 1, so 7 documents make 7 pages and the last page starts
      // at index 6.
      startIndex = lastPageIndex * batchSize;
    }

    parsedQuery.setBatchSize(batchSize);
    parsedQuery.setPageStart((int) startIndex);

    Logger.debug(String.format("starting new query (%d , %d)", startIndex, batchSize));

    final DocsViewEvent mainEvent = new DocsViewEvent(parsedQuery);
    Callback2 callback = newResultCallback(view, mainEvent, true);

    CountTask countTask = new CountTask(connection, parsedQuery, 0, batchSize, (int) startIndex, callback);

    Future<?> future = ThreadPools.IMMEDIATE_POOL.submit(countTask);
    TaskRegistry.register(mainEvent, future, countTask);
    DocsViewLoader.start3(view, countTask, future, mainEvent);

    return mainEvent;
  }

  /**
   * Loads one more page of an existing query with the given skip, limit and batch size. A null
   * query starts nothing and returns null, so callers must handle a null event.
   */
  public DocsViewEvent fetchNextPage(
      Connection2 connection,
      DocsQuery query,
      int skip,
      int limit, int batchSize,
      DocsView view) {

    if (query == null) {
      return null;
    }

    Logger.debug(String.format("retrieving next page (%d , %d)", skip, batchSize));

    final DocsViewEvent mainEvent = new DocsViewEvent(query);
    Callback2 then = newResultCallback(view, mainEvent, true);

    // A PageLoadTask rather than a CountTask, so the total is not counted again for each page.
    PageLoadTask pageTask = new PageLoadTask(connection, query, skip, limit, batchSize, then);

    Future<?> future = ThreadPools.IMMEDIATE_POOL.submit(pageTask);
    TaskRegistry.register(mainEvent, future, pageTask);
    DocsViewLoader.start3(view, pageTask, future, mainEvent);

    return mainEvent;
  }

  /**
   * Finds the first document matching the query and projection, with a limit of one, and sends the
   * result through the same callback type as full queries. A malformed query throws
   * JsonValidationException here, before any task is submitted.
   */
  public DocsViewEvent findFirstDocument(
      Connection2 connection,
      String database,
      String collectionName,
      String query,
      String projection,
      DocsView view) throws JsonValidationException {

    ParsedQuery parsedQuery = ParsedQuery.of(connection, database, collectionName)
        .withQueryAndProjection(query, projection)
        .withLimit(1);

    DocsViewEvent mainEvent = new DocsViewEvent(parsedQuery);
    Callback2 then = newResultCallback(view, mainEvent, true);
    FindTask findTask = new FindTask(connection, parsedQuery, then);

    Future<?> future = ThreadPools.IMMEDIATE_POOL.submit(findTask);
    TaskRegistry.register(mainEvent, future, findTask);
    DocsViewLoader.start3(view, findTask, future, mainEvent);

    return mainEvent;
  }

  /**
   * Finds one document by the given _id. The result goes through QueryCallbackImpl to whenDone
   * instead of replacing the view's page.
   */
  public DocsViewEvent getDocumentById(
      Connection2 connection,
      String database,
      String collection,
      Object id,
      DocsView view, BiConsumer whenDone) {

    Document q = new Document("_id", id);
    Logger.debug("getDoc: q={0}", q);

    ParsedQuery query = ParsedQuery.of(connection, database, collection)
        .withFilter(q)
        .withLimit(1);

    final DocsViewEvent mainEvent = new DocsViewEvent(query);
    QueryCallbackImpl then = new QueryCallbackImpl(
        ViewContext.this,
        view,
        mainEvent,
        whenDone);

    FindTask findTask = new FindTask(connection, query, then);
    Future<?> future = ThreadPools.IMMEDIATE_POOL.submit(findTask);
    TaskRegistry.register(mainEvent, future, findTask);
    DocsViewLoader.start3(view, findTask, future, mainEvent);

    return mainEvent;
  }

  /**
   * Parses the filter string on the calling thread, so invalid JSON throws before anything runs,
   * then delegates to runQuery with the skip and limit applied.
   */
  public DocsViewEvent findDocuments(Connection2 connection,
      String database,
      String collection,
      String queryString,
      int skip,
      int limit,
      ViewNode scene,
      TriConsumer whenDone) throws JsonValidationException {

    Document filter = JsonDocuments.toDocument(queryString);
    return runQuery(ParsedQuery.of(connection, database, collection)
        .withFilter(filter)
        .withSkip(skip)
        .withLimit(limit), scene, whenDone);
  }

  /**
   * Runs the query through two chained tasks that share countContainer. LongResultTask fills its
   * single slot, and ConsumerTask reads it when it reports to whenDone. The one-element array lets
   * both tasks see a value that is only set once the count finishes. The registration passes null
   * as the task, so only the future is kept for cancellation.
   */
  public DocsViewEvent runQuery(
      DocsQuery query, ViewNode scene,
      TriConsumer whenDone) {

    final DocsViewEvent mainEvent = new DocsViewEvent(query);

    long[] countContainer = {0L};
    LongResultTask countTask = new LongResultTask(
        ViewContext.this,
        countContainer,
        query);

    ConsumerTask queryTask = new ConsumerTask(ViewContext.this,
        whenDone,
        mainEvent,
        countContainer);

    TaskRegistry.register(mainEvent,
        OperationRunner.startAsync(ThreadPools.IMMEDIATE_POOL, countTask, scene, queryTask), null);

    return mainEvent;
  }

  /**
   * Same chaining as runQuery. WindowHost stores its ExplainResult in the one-element aggResult
   * array, and AggregationCallback reads it and passes it to whenDone with any error.
   */
  public DocsViewEvent runAggregation(DocsQuery query,
      ExplainMode auth,
      ViewNode scene,
      BiConsumer<ExplainResult, Throwable> whenDone) {

    final DocsViewEvent mainEvent = new DocsViewEvent(query);
    final ExplainResult[] aggResult = {null};

    WindowHost aggTask = new WindowHost(ViewContext.this, auth, query, aggResult);
    AggregationCallback update = new AggregationCallback(ViewContext.this, whenDone, aggResult);

    TaskRegistry.register(mainEvent,
        OperationRunner.startAsync(ThreadPools.IMMEDIATE_POOL, aggTask, scene, update), null);

    return mainEvent;
  }

  /**
   * Builds the text shown when current operations cannot be read, embedding the server's message
   * between fixed explanations.
   */
  public String operationsErrorMessage(String dbMessage) {
    return "Could not read current system operations."
        + "\n\nDatabase error: "
        + " " + dbMessage
        + "\n\nPlease make sure your user's roles include sufficient privileges"
        + " to view current operations.";
  }

  /**
   * Reads the server's current operations as a pseudo-query named "Current Operations". A null
   * database becomes an empty string for the query's namespace, while CurrentOpsTask receives the
   * original value. CurrentOpsTask fills the shared DocumentResult and errorMessageContainer, and
   * UpdateOperationsTask reads both afterwards to refresh the view. updateRefreshUi is handed on
   * for the view refresh.
   */
  public DocsViewEvent currentOperations(
      Connection2 connection,
      String database,
      DocsView docsView,
      boolean visible,
      boolean onConnectionPool,
      FilterSpec selectedSession,
      Runnable updateRefreshUi) {

    String[] errorMessageContainer = {null};

    ParsedQuery selectedFilter = ParsedQuery.of(
        connection,
        database == null ? "" : database,
        "Current Operations");

    final DocsViewEvent mainEvent = new DocsViewEvent(selectedFilter);
    DocumentResult result = new DocumentResult(selectedFilter);

    CurrentOpsTask opsTask = new CurrentOpsTask(
        ViewContext.this,
        connection,
        selectedSession,
        onConnectionPool, database,
        errorMessageContainer,
        result, mainEvent);

    UpdateOperationsTask update = new UpdateOperationsTask(ViewContext.this,
        docsView,
        mainEvent,
        errorMessageContainer,
        visible,
        result,
        updateRefreshUi);

    TaskRegistry.register(mainEvent,
        OperationRunner.startAsync(ThreadPools.IMMEDIATE_POOL, opsTask, docsView, update), null);

    return mainEvent;
  }

  /**
   * Runs the given command through ListIndexesTask and lets IndexPropertiesUpdateTask update the
   * view afterwards; the return value is the constant ENABLED.
   */
  public boolean runDatabaseCommand(
      Connection2 connection,
      String database,
      String collection,
      String command,
      DocsView view) {

    runTask(new ListIndexesTask(
        ViewContext.this,
        connection,
        database,
        collection,
        command,
        view), view, new IndexPropertiesUpdateTask(this, view));

    return ENABLED;
  }

  /**
   * Only a node whose whole path is exactly "indexSize" gets the attribute, so top-level index
   * sizes are formatted and same-named fields nested elsewhere are not. The lambda reads the value
   * each time it is formatted, so it uses the value at display time, cast to Number.
   */
  final Collection2 withIndexSizeConversion(Collection2 doc) {
    // show index sizes in a readable unit
    doc.descendants(false).forEach(item -> {
      if (item.getPath().equals("indexSize")) {
        item.putAttribute(FormattedValue.class,
            (FormattedValue) () -> SizeFormat.formatSize((Number) item.getValue()));
      }
    });

    return doc;
  }

  /**
   * Forwards every argument to the import/export delegate and returns its event; nothing is
   * checked here.
   */
  public DocsViewEvent copyCollectionTo(
      Connection2 connection,
      String database,
      String collection,
      DocsListenerBase view,
      Connection2 targetConnection,
      String targetDatabase,
      String targetCollection,
      DocumentInsertionMode nodeProvider,
      boolean copyIndexesAlso,
      boolean onConnectionPool,
      boolean insertAsNewDocuments) {

    return delegate.copyCollectionTo(connection, database, collection, view,
        targetConnection, targetDatabase, targetCollection, nodeProvider, copyIndexesAlso,
        onConnectionPool, insertAsNewDocuments);
  }

  /**
   * Copies a collection to the target: replaceTarget or dropExisting drop the target first, and
   * without includeData only the collection's indexes are copied.
   */
  public DocsViewEvent copyCollection(
      Connection2 connection,
      String database,
      String collection,
      DocsListenerBase view,
      Connection2 targetConnection,
      String targetDatabase,
      String targetCollection,
      DocumentInsertionMode insertionMode,
      boolean replaceTarget,
      boolean includeData,
      boolean includeIndexes) {

    // Pure delegation; the meaning of the flags is set by the delegate.
    return delegate.copyCollection(connection, database, collection, view,
        targetConnection, targetDatabase, targetCollection, insertionMode, replaceTarget,
        includeData, includeIndexes);
  }

  /**
   * Copies views in the background pool instead of the immediate pool used by queries. Each
   * reported error or view name is posted to the UI thread and dropped when the listener has moved
   * on to another event, so a stale copy cannot write into a newer screen.
   */
  public DocsViewEvent copyViews(
      IndexSpec nodeProvider,
      DocsListenerBase viewListener,
      Connection2 viewConnection,
      String targetDatabase, String targetCollection) {

    final DocsViewEvent mainEvent = new DocsViewEvent();

    BiConsumer callback = (BiConsumer<Throwable, String>) (error, viewName) -> UiThread.runAsync(() ->
    {
      if (!viewListener.isCurrent(mainEvent)) {
        return; // lost interest
      }

      if (error != null) {
        viewListener.onError("Copy Views", error);
      } else {
        viewListener.onInfo("Copy View", viewName);
      }
    });

    CopyViewsTask blueprint = new CopyViewsTask(viewConnection, nodeProvider, targetDatabase, targetCollection, callback);
    Future<?> future = ThreadPools.BACKGROUND_POOL.submit(blueprint);
    TaskRegistry.register(mainEvent, future, blueprint);
    DocsViewLoader.start3(viewListener, blueprint, future, mainEvent);

    return mainEvent;
  }

  /**
   * Starts any ViewTask in the background pool under a new event, with the same registration as
   * the query methods, so it can be cancelled through cancel.
   */
  public DocsViewEvent submitBackground(DocsListenerBase listener, ViewTask task) {
    final DocsViewEvent mainEvent = new DocsViewEvent();
    Future<?> future = ThreadPools.BACKGROUND_POOL.submit(task);
    TaskRegistry.register(mainEvent, future, task);
    DocsViewLoader.start3(listener, task, future, mainEvent);
    return mainEvent;
  }

  /**
   * Returns true or throws JsonValidationException. Text that looks like an array is always parsed
   * with parseArray, whatever lenient says; only objects choose between the lenient and strict
   * parser.
   */
  public boolean validateJson(String value, boolean lenient) throws JsonValidationException {
    JsonParser2 parser = new JsonParser2();

    if (parser.looksLikeArray(value)) {
      parser.parseArray(value, true);
    }
    else {
      if (lenient) {
        parser.parseLenient(value, false, true, true);
      } else {
        parser.parse(value, true);
      }
    }

    return true;
  }

  /**
   * A new JsonFormatter is created on every call, and only the text of the formatted result is
   * returned.
   */
  public String formatNode(DocumentNode node, JsonWriterOptions options) {
    return new JsonFormatter().writer().formatWithMode(node, options).text;
  }

  /**
   * Copies selected pairs between the two sides of a comparison. OpenConnectionTask wraps the
   * PairCopyRequest and OperationRunner wraps both with the PairCopyCallback. The future comes
   * from the wrapper, but the registered task and the loader's task are the request itself. The
   * shift state and the connection-pool flag are passed only to the callback.
   */
  public DocsViewEvent startCopyPairs(
      List<DocumentNode> nodes,
      List<String> paths,
      EndpointSide targetSide,
      boolean deleteSource,
      Connection2 mainConnection,
      String mainDatabase,
      String mainCollection,
      Connection2 connection, String db, String collection,
      CompareEditor view,
      boolean isShiftActive,
      boolean onConnectionPool) {

    final DocsViewEvent mainEvent = new DocsViewEvent();

    PairCopyRequest task = new PairCopyRequest(
        nodes,
        paths,
        targetSide,
        deleteSource,
        mainConnection,
        mainDatabase,
        mainCollection,
        connection, db, collection);

    PairCopyCallback callback = new PairCopyCallback(
        ViewContext.this,
        view,
        mainEvent,
        task,
        nodes,
        targetSide,
        paths,
        onConnectionPool,
        isShiftActive);

    OpenConnectionTask execute = new OpenConnectionTask(ViewContext.this, task);

    Runnable operation = OperationRunner.wrapAsync(execute, view, callback);
    Future<?> future = ThreadPools.IMMEDIATE_POOL.submit(operation);
    TaskRegistry.register(mainEvent, future, task);
    DocsViewLoader.start3(view, task, future, mainEvent);

    return mainEvent;
  }

  /**
   * Copies one field to the other side, keyed by its root document's _id and collection name. A
   * node without a root, or a root without an _id value, returns false without showing a message.
   * The copy mode is passed to CopyValueTask unchanged, and CopyFieldTask updates the compare
   * view.
   */
  public boolean copyField(
      DocumentNode sourceNode,
      EndpointSide targetSide,
      Object copyMode,
      Connection2 mainConnManager,
      String mainDatabase,
      String mainCollection,
      Connection2 targetConnection,
      String targetDatabase,
      String targetCollection,
      CompareEditor view,
      boolean isShiftActive) {

    Collection2 root = sourceNode.getDocumentRoot();
    if (root == null) {
      return false;
    }

    if (root.getIdValue() == null) {
      return false;
    }

    String mainDocumentType = root.getCollectionName();
    Object mainCollectionId = root.documentIdValue(new JsonFormatter());

    CopyValueTask connectionTask = new CopyValueTask(ViewContext.this,
        mainConnManager,
        mainDatabase,
        mainCollection,
        mainDocumentType,
        mainCollectionId,
        sourceNode,
        targetConnection,
        targetDatabase,
        targetCollection,
        copyMode);

    CopyFieldTask callback = new CopyFieldTask(ViewContext.this, view, isShiftActive, sourceNode);
    runTask(connectionTask, view, callback);

    return true;
  }

  /**
   * Copies several fields at once. The _id and collection name come from the first node's document
   * only, and every node is passed to the task. An empty list, a missing root, or a null id or
   * collection name returns false without a message.
   */
  public boolean copyFields(List<DocumentNode> nodes,
      EndpointSide targetSide,
      Object copyMode,
      Connection2 mainConnManager,
      String mainDatabase,
      String mainCollection,
      Connection2 targetConnManager,
      String targetDatabase,
      String targetCollection,
      CompareEditor view,
      boolean isShiftActive) {

    if (nodes.isEmpty()) {
      return false;
    }

    DocumentNode firstNode = nodes.get(0);
    Collection2 root = firstNode.getDocumentRoot();
    if (root == null) {
      return false;
    }

    Object collectionId = root.documentIdValue(new JsonFormatter());
    String mainCollectionName = root.getCollectionName();

    if (collectionId == null || mainCollectionName == null) {
      return false;
    }

    ConnectionManager optionsTask = new ConnectionManager(ViewContext.this,
        mainConnManager,
        mainDatabase,
        mainCollection,
        mainCollectionName,
        collectionId,
        nodes,
        targetConnManager,
        targetDatabase,
        targetCollection,
        copyMode);

    CopyArrayElementsTask update = new CopyArrayElementsTask(ViewContext.this, view, isShiftActive, nodes);
    runTask(optionsTask, view, update);

    return true;
  }

  /**
   * Each call returns a new ConnectionCache; nothing here keeps a reference to it.
   */
  public ConnectionCache newRefPool() {
    return new ConnectionCache();
  }

  /**
   * Despite its name, it logs the filter and then deletes the matching documents through
   * DeleteDocumentsTask asynchronously. The completion consumer is called by OperationRunner.
   */
  public void logAndRunWrite(Connection2 connection,
                         String database,
                         String collection,
                         Document query, Consumer completion) {
    Logger.debug(query);
    DeleteDocumentsTask del = new DeleteDocumentsTask(
        ViewContext.this,
        connection,
        database,
        collection,
        query
    );
    OperationRunner.submitAsync(del, completion);
  }

  /**
   * Writes the raw bytes of a binary field to a file. It returns silently for a null node, a node
   * that is not BINARY, or a value that is neither byte[] nor Binary. The write runs inside a
   * BackgroundTask. On an exception only onFailure runs; on success only background runs, so
   * exactly one of them is called per started write.
   */
  public void writeBinaryFieldToFile(DocumentNode selectedNode, File target,
      Consumer onFailure,
      Runnable background) {

    if (selectedNode == null) {
      return;
    }

    if(selectedNode.getType() != FieldType.BINARY) {
      return;
    }

    Object value = selectedNode.getValue();
    final byte[] actualValue;

    if (value instanceof byte[]) {
      actualValue = (byte[]) value;
    }
    else if (value instanceof Binary) {
      actualValue = ((Binary) value).getData();
    }
    else {
      return;
    }

    BackgroundTask writeToFile = new BackgroundTask(() ->
    {
      try (FileOutputStream out = new FileOutputStream(target))
      {
        out.write(actualValue);
      }
      catch (Exception ex) {
        onFailure.accept(ex);
        return;
      }

      background.run();
    }, "DocsViewControllerMongo::writeBinaryFieldToFile");

    writeToFile.start();
  }

  /**
   * Replaces a binary field's value with the contents of a file. Missing nodes, parents or _id
   * values are reported and return false. The filter uses the parent's _id value and the path is
   * the selected node's full path. LoadBinaryFieldTask does the reading and writing, and
   * LoadBinaryCallback updates the view.
   */
  public boolean loadBinaryFieldFromFile(
      Connection2 connection,
      String database,
      String collection,
      DocsView view, DocumentNode selectedNode,
      File fromFile,
      Consumer whenDone) {

    final String title = "Load binary value from file";

    if (selectedNode == null) {
      view.showErrorMessage(title, new Exception("No field found to edit"));
      Logger.error("No field found to edit.");
      return false;
    }

    final String path = selectedNode.getPath();
    final DocumentNode parent = selectedNode.getParent();

    if (parent == null) {
      view.showErrorMessage(title, new Exception("Field has no parent"));
      Logger.error("The field to edit has no parent.");
      return false;
    }

    JsonFormatter json = new JsonFormatter();

    if (parent.getIdValue() == null) {
      view.showErrorMessage(title, new Exception("_id field is currently excluded."));
      Logger.error("The current document has no _id.");
      return false;
    }

    Object id = parent.toValue(json);

    Document q = new Document("_id", id);
    Logger.debug("q="+q.toString());

    LoadBinaryFieldTask docAndRef = new LoadBinaryFieldTask(
        ViewContext.this,
        fromFile,
        whenDone,
        selectedNode,
        path,
        connection,
        database,
        collection,
        q);

    LoadBinaryCallback updateUi = new LoadBinaryCallback(ViewContext.this,
        view,
        title,
        selectedNode);

    runTask(docAndRef, view, updateUi);

    return true;
  }

  /**
   * Sets a value at a path that may not yet exist in the loaded tree. The path is the parent's
   * path, then the names of ancestors from startIndex onward, then the new field's name. The scope
   * chooses which documents are matched. For the current document only, it also checks whether the
   * object that should hold the value exists. Returns true once scheduled, and false after a
   * warning, a declined confirmation or an invalid query.
   */
  public boolean addNewValue(
      Connection2 connection,
      String database,
      String collectionName,
      DocsView view,
      DocumentNode selectedParent,
      List<DocumentNode> ancestors,
      int startIndex,
      DocumentNode newField,
      DocumentScope updateType,
      String query,
      Function<DocumentNode, Boolean> applyToAllDocuments) {

    final String title = "Set Value";

    if (selectedParent.getIdValue() == null) {
      String error = "_id field is currently excluded.";
      view.showErrorMessage(title, new Exception(error));
      Logger.debug("addNewValue: " + error + ": " + selectedParent.getPath());
      return false;
    }

    JsonFormatter json = new JsonFormatter();
    Object selectedId = json == null ? null : selectedParent.toValue(json);

    int ancestorCount = ancestors.size();
    boolean parentNodeMissing = false;
    Document groups;

    // for the current document, find out whether the parent of the new value exists;
    // if not, it gets created as an empty object first
    if (updateType == DocumentScope.CURRENT_DOCUMENT) {
      // Walks down the loaded tree along the ancestor names to find how far the target path
      // already exists.
      DocumentNode lastAdded = selectedParent;

      for (int i = startIndex; i < ancestorCount; ++i) {
        DocumentNode ancestor = ancestors.get(i);

        DocumentNode target = null;
        // Objects are looked up by child name and arrays by element name; any other node cannot
        // contain the next step, so the parent counts as missing.
        if (lastAdded instanceof Database) {
          target = lastAdded.getChildByName(ancestor.getName());
        }
        else if (lastAdded instanceof ArrayField) {
          ArrayField arrayParent = (ArrayField) lastAdded;
          target = arrayParent.getElementByName(ancestor.getName());
          if (target == null) {
            try {
              // For example, an element named "3" that is absent requires at least 4 elements,
              // which the warning tells the user to add by hand before trying again.
              int requiredCount = 1 + Integer.parseInt(ancestor.getName());

              final String messageText = "The parent of the selected cell points to an array"
                  + " at '" + lastAdded.getPath() + "' with " + arrayParent.getElements().size() + " element(s)."
                  + "\n\nTo add a value here"
                  + " would require us to extend the array for you, which we currently do not support."
                  + "\n\nYou can manually extend the array"
                  + " to have at least " + requiredCount + " element(s) and then try again.";

              view.showWarning("Unsupported Operation", messageText);
              return false;
            } catch (Exception typeParseOrNpe) {
              parentNodeMissing = true;
            }
          }
        }
        else {
          parentNodeMissing = true;
        }

        // When a child is simply absent under an object, the loop stops with the flag still false,
        // so no preparatory update is built for that case.
        if (parentNodeMissing || target == null) {
          break;
        }
        lastAdded = target;
      }

      // The walk ended on an array or plain value instead of an object, which cannot hold a named
      // field.
      if (lastAdded != null && !(lastAdded instanceof Database)) {
        parentNodeMissing = true;
      }

      if (parentNodeMissing) {

        // The caller can confirm or decline replacing the value at lastAdded; a null function
        // skips confirmation.
        if (applyToAllDocuments != null && !applyToAllDocuments.apply(lastAdded)) {
          return false;
        }

        // The preparatory update sets the blocking path to an empty object so the value can then
        // be set beneath it.
        groups = new Document("$set", new Document(lastAdded.getPath(), new Document()));
      } else {
        groups = null;
      }
    } else {
      groups = null;
    }

    // Example: parent path "a", ancestors b and c from startIndex 0 and new field d give
    // "a.b.c.d"; at the document root the parent path is empty and the result is "b.c.d".
    StringBuilder path = new StringBuilder();
    String currentPath = selectedParent.getPath();
    if (!currentPath.isEmpty()) {
      path.append(currentPath);
      path.append('.');
    }

    for (int i = startIndex; i < ancestorCount; ++i) {
      DocumentNode field = ancestors.get(i);
      path.append(field.getName());
      path.append('.');
    }
    path.append(newField.getName());
    String elementPath = path.toString();

    // Always keyed by the selected document's _id; it goes to SetValueTask2 together with groups,
    // while find is the filter for the value write itself.
    Document q = new Document("_id", selectedId);
    Document find;
    boolean upsert;

    // Every scope except CURRENT_DOCUMENT and the default sets upsert. The result-set scopes
    // reparse the current query string, and the field-present and field-absent scopes add an
    // $exists condition on the full element path.
    switch (updateType) {
      case CURRENT_DOCUMENT: {
        find = new Document("_id", selectedId);
        upsert = false;
        break;
      }
      case RESULT_SET_WITH_FIELD_PRESENT: {
        final Document queryPart;
        try {
          queryPart = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return false;
        }

        Document existsPart = new Document(elementPath, new Document("$exists", 1));
        find = new Document("$and", Arrays.asList(queryPart, existsPart));
        upsert = true;
        break;
      }
      case RESULT_SET_WITH_FIELD_NOT_PRESENT: {
        final Document queryPart;
        try {
          queryPart = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return false;
        }

        Document notExistsPart = new Document(elementPath, new Document("$exists", false));
        find = new Document("$and", Arrays.asList(queryPart, notExistsPart));
        upsert = true;
        break;
      }
      case RESULT_SET: {
        try {
          find = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
          upsert = true;
          break;
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return false;
        }
      }
      case ALL_DOCUMENTS: {
        find = new Document();
        upsert = true;
        break;
      }
      case ALL_DOCUMENTS_WITH_FIELD_PRESENT: {
        find = new Document(elementPath, new Document("$exists", 1));
        upsert = true;
        break;
      }
      case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT: {
        find = new Document(elementPath, new Document("$exists", false));
        upsert = true;
        break;
      }
      default: {
        upsert = false;
        find = null;
        break;
      }
    }

    // Only the default branch leaves find null, so an unknown scope does nothing and returns
    // false.
    if (find == null) {
      return false;
    }

    Document modifier = new Document("$set", new Document(elementPath, newField.getValue()));

    SetValueTask2 execute = new SetValueTask2(ViewContext.this,
        connection,
        database,
        collectionName,
        groups,
        q,
        find,
        modifier,
        upsert);

    // UiRefreshTask receives the upsert flag and the element path along with the parent node.
    UiRefreshTask updateUi = new UiRefreshTask(
        ViewContext.this,
        view,
        title,
        upsert,
        elementPath,
        selectedParent);

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Sets the selected field's value in the documents chosen by the scope, or converts every
   * existing value to the new value's type when convertExisting is set. The _id itself and fields
   * without a parent or an _id are refused. A multi-document scope is flagged to BulkUpdateTracker
   * before anything runs. Returns true once the write or the background conversion has started.
   */
  public boolean editValue(
      Connection2 connection,
      String database,
      String collection,
      DocsView view,
      DocumentNode selectedNode,
      String query,
      Object newValue,
      DocumentScope updateType,
      boolean convertExisting) {

    final String title = "Edit Value";

    if (selectedNode == null) {
      view.showErrorMessage(title, new Exception("No field found to edit"));
      Logger.error("No field found to edit");
      return false;
    }

    final String fieldPath = selectedNode.getPath();
    final DocumentNode parent = selectedNode.getParent();
    if (parent == null) {
      view.showErrorMessage(title, new Exception("Field has no parent"));
      Logger.error("edit value: field has no parent");
      return false;
    }

    // Only the primary _id field is protected; a nested field that happens to be named _id can
    // still be edited.
    if (selectedNode.isPrimary() && selectedNode.getName().equals("_id")) {
      view.showErrorMessage(title, new Exception("_id field cannot be changed"));
      return false;
    }

    if (parent.getIdValue() == null) {
      view.showErrorMessage(title, new Exception("_id field is currently excluded."));
      Logger.error("edit value: document has no ID");
      return false;
    }

    JsonFormatter json = new JsonFormatter();
    Object currentParentId = parent.toValue(json);
    Document q = null;
    boolean matchAllItems;

    // The same scope mapping as addNewValue, but on the field's own path. Every scope except
    // CURRENT_DOCUMENT matches many documents, and the default leaves q null with matchAllItems
    // false.
    switch (updateType) {
      case CURRENT_DOCUMENT:
        q = new Document("_id", currentParentId);
        matchAllItems = false;
        break;

      case RESULT_SET_WITH_FIELD_PRESENT: {
        Document query2;

        try {
          query2 = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return false;
        }

        Document existsFilter = new Document(fieldPath, new Document("$exists", 1));
        q = new Document("$and", Arrays.asList(query2, existsFilter));
        matchAllItems = true;
        break;
      }

      case RESULT_SET_WITH_FIELD_NOT_PRESENT: {
        Document query3;

        try {
          query3 = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return false;
        }

        Document notExistsFilter = new Document(fieldPath, new Document("$exists", false));
        q = new Document("$and", Arrays.asList(query3, notExistsFilter));
        matchAllItems = true;
        break;
      }

      case RESULT_SET:
        try {
          q = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
          matchAllItems = true;
          break;
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return false;
        }

      case ALL_DOCUMENTS:
        q = new Document();
        matchAllItems = true;
        break;

      case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
        q = new Document(fieldPath, new Document("$exists", 1));
        matchAllItems = true;
        break;

      case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT:
        q = new Document(fieldPath, new Document("$exists", false));
        matchAllItems = true;
        break;

      default:
        matchAllItems = false;
        break;
    }

    if (matchAllItems) {
      BulkUpdateTracker.INSTANCE.markBulkUpdate();
    }

    // Built before the branch, but only the direct update below uses it; the conversion path
    // reports through its own summary task.
    AbstractTask updateUi = createValueTask(view, selectedNode, title, fieldPath, matchAllItems);

    if (convertExisting) {
      final Document finalQuery = q;

      // converts the existing values of all matching documents in the background:
      // one update per non-convertible type and one per distinct convertible value
      BackgroundTask backgroundWriteTask = new BackgroundTask(() ->
      {
        // Scans every matching document, collects one update per type that cannot be converted and
        // one per distinct convertible value, then runs them all in order. For example, if three
        // documents hold "5", "5" and "7" with a convertible type that differs from the new
        // value's type, two updates are built, one per distinct value, and tick ends at 3.
        Set<Object> alreadyDone = new LinkedHashSet<>();
        FindIterable<Document> results = collectionOf(connection, database, collection).find(finalQuery);
        // Fetches 1000 documents per round trip while the scan runs.
        results.batchSize(1000);
        MongoCursor<Document> cursor = results.iterator();

        JsonFormatter formatter = new JsonFormatter();

        List<UpdateOperation> rest = new ArrayList<>();
        Set<FieldType> untyped = new HashSet<>();

        // Counts every scanned document, including those skipped below, and is passed on to the
        // summary task.
        int tick = 0;
        while (cursor.hasNext()) {

          ++tick;
          Object fetchedValue = readFieldValue(fieldPath, cursor);

          FieldType fieldType = formatter.typeOf(fetchedValue);

          // A type that cannot be converted gets a single update for all its documents, matched by
          // that type's $type id and set to newValue.
          if (!JsonFormatter.isConvertible(fieldType)) {
            if (!untyped.contains(fieldType)) {
              untyped.add(fieldType);
              rest.add(createUpdate(connection,
                  database, collection,
                  new Document("$and", Arrays.asList(
                      finalQuery,
                      new Document(fieldPath, new Document("$type", fieldType.getMongoTypeId())))),
                  new Document("$set", new Document(fieldPath, newValue)),
                  true, false));
            }
            continue;
          }

          FieldType newType = formatter.typeOf(newValue);
          // Values already of the new value's type need no conversion.
          if (newType.equals(fieldType)) {
            continue;
          }

          // Each distinct value is converted once. Its update matches that value in the
          // documents that finalQuery matches.
          if (alreadyDone.contains(fetchedValue)) {
            continue;
          }

          // When the conversion yields null the new value is used as it stands.
          Object newMongoValue = formatter.convert(fieldType, fetchedValue, formatter.typeOf(newValue));
          alreadyDone.add(fetchedValue);

          Document pc;
          if (newMongoValue != null) {
            pc = new Document("$set", new Document(fieldPath, newMongoValue));
          } else {
            pc = new Document("$set", new Document(fieldPath, newValue));
          }

          // Each update matches the original query plus the exact old value, with multi on and
          // upsert off, so every document holding that value is converted at once.
          rest.add(createUpdate(connection,
              database, collection,
              new Document("$and", Arrays.asList(
                  finalQuery,
                  new Document(fieldPath, fetchedValue))),
              pc,
              true, false));
        }

        AbstractTask conversionSummary = conversionSummary(view, title, fieldPath, tick, rest);
        // The updates are only sent after the scan finishes, as one chained operation that stops
        // at the first failure.
        runOperations(rest, view, conversionSummary);

      }, "DocsTool::field_conversion_worker");

      backgroundWriteTask.start();

      return true;
    }

    // One update for the chosen scope: multi when many documents are matched, and upsert only for
    // the single-document case.
    UpdateOperation execute = createUpdate(
        connection,
        database,
        collection,
        q,
        new Document("$set", new Document(fieldPath, newValue)),
        matchAllItems,
        !matchAllItems);

    runTask(execute, view, updateUi);

    return true;
  }

  private AbstractTask createValueTask(DocsView view, DocumentNode selectedValue, String messageTitle, String docPath, boolean convertedAlso) {
    return new UpdateValuesTask(ViewContext.this,
        view,
        messageTitle,
        convertedAlso,
        docPath,
        selectedValue);
  }

  private AbstractTask conversionSummary(DocsView view, String messageTitle, String docPath,
                                         int tick,
                                         List<UpdateOperation> conversionTasks) {

    return new ConversionSummaryTask(
        ViewContext.this,
        view,
        messageTitle,
        conversionTasks,
        tick,
        docPath);
  }

  /**
   * Advances the cursor by exactly one document, then follows the dotted path. For example, "a.b"
   * on {a:{b:3}} yields 3, and on {a:null} it stops early and yields null. Each intermediate value
   * is cast to Document, so every segment except the last must name an embedded document.
   */
  private Object readFieldValue(String docPath, MongoCursor<Document> cursor) {
    Object fetchedValue = cursor.next();
    for(String segment : docPath.split("\\.")) {
      fetchedValue = ((Document) fetchedValue).get(segment);
      if (fetchedValue == null) {
        break;
      }
    }
    return fetchedValue;
  }

  /**
   * Used by the synchronous methods and by the background conversion to reach the driver
   * collection directly.
   */
  public final MongoCollection<Document> collectionOf(Connection2 connection, String database,
      String collection) {
    return connection.getDatabase(database).getCollection(collection);
  }

  /** An index description as a row of the index list, which knows it by the index name. */
  public Collection2 toListItem(Collection2 index) {
    // Changes the key on the given object and returns the same instance.
    index.setKey("name");
    return index;
  }

  /**
   * Renames a field within its parent object, for one document or for many, using $rename. An
   * array member, or a call with the current name, does not use this path: the first goes to
   * renameFieldTo for the current document whatever the scope, and the second returns false. For
   * multi-document scopes the filter requires the field to exist and the parent path not to be a
   * non-empty array.
   */
  public boolean moveField(
      Connection2 connection,
      String database,
      String collection,
      DocsView view,
      DocumentNode selectedNode,
      String query,
      String newName,
      DocumentScope updateType) {

    final String title = "Rename Field";

    final DocumentNode parent = selectedNode.getParent();
    if (!(parent instanceof Database)) {
      view.showErrorMessage(title, new Exception("Field has no Object parent"));
      return false;
    }

    if (parent.getIdValue() == null) {
      view.showErrorMessage(title, new Exception("_id field is currently excluded."));
      return false;
    }

    boolean arrayItem = selectedNode.getArrayContainer() != null;
    String oldPath = parent.getPath();
    // Example: parent path "a" and new name "c" give "a.c"; at the document root the new path is
    // just "c".
    String newPath = oldPath.isEmpty() ? newName : oldPath + "." + newName;

    Document flt2;
    Document upd2;
    boolean upsert;

    if (selectedNode.getName().equals(newName)) {
      return false;
    }

    if (arrayItem) {
       return renameFieldTo(connection, database, collection, view, selectedNode, newName);
    }

    if (updateType == DocumentScope.CURRENT_DOCUMENT) {
      JsonFormatter json = new JsonFormatter();
      Object parentId = parent.toValue(json);
      flt2 = new Document("_id", parentId);
      upsert = false;
    }
    else {
      // $exists on the old path limits the rename to documents that have the field, and the
      // $elemMatch negation keeps out documents where the parent is an array.
      Document exists = new Document(selectedNode.getPath(), new Document("$exists", 1));
      Document nonArray = notElemMatchFilter(oldPath);
      if (updateType == DocumentScope.RESULT_SET) {
        try {
          flt2 = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return false;
        }

        // The user's query is combined with these two conditions.
        flt2 = new Document("$and", Arrays.asList(flt2, exists, nonArray));
      } else {
        flt2 = new Document("$and", Arrays.asList(
            exists, nonArray
        ));
      }
      upsert = true;
    }

    // $rename moves the value from the selected node's full path to newPath.
    upd2 = new Document("$rename", new Document(selectedNode.getPath(), newPath));

    RenameFieldTask execute = new RenameFieldTask(ViewContext.this,
        connection,
        database,
        collection,
        flt2,
        upd2,
        upsert);

    RenameFieldCallback updateUi = new RenameFieldCallback(
        ViewContext.this,
        view,
        title,
        upsert,
        newPath,
        selectedNode,
        newName);

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Adds a new field under an object and returns its full path, or null when nothing runs. For the
   * current document it uses UpdateOneTask with upsert, and AddFieldTask inserts a locally built
   * node into the tree. For every other scope it runs a multi-document update without upsert,
   * filtered so the field is absent and the parent is an object. Only RESULT_SET combines that
   * filter with the current query; the other scopes use it on its own.
   */
  public String addField(
      Connection2 connection,
      String database,
      String collection,
      DocsView view,
      Database selectedParent,
      String query,
      FieldType fieldType, String fieldName,
      Object newValue,
      DocumentScope updateType) {

    final String title = "Add Field";

    if (selectedParent.getIdValue() == null) {
      view.showErrorMessage(title, new Exception("_id field is currently excluded."));
      return null;
    }

    JsonFormatter json = new JsonFormatter();
    Object parentId = selectedParent.toValue(json);

    String parentPath = selectedParent.getPath();
    String fullPath = parentPath.isEmpty() ? fieldName : parentPath + "." + fieldName;

    boolean requiresLookup;
    Document flt;
    if (updateType == DocumentScope.CURRENT_DOCUMENT) {
      requiresLookup = false;
      flt = new Document("_id", parentId);
    }
    else {
      requiresLookup = true;
      flt = existenceFilter(parentPath, fieldName);
      if (updateType == DocumentScope.RESULT_SET) {
        Document qs;
        try {
          qs = DocumentCodec.toDocument(new JsonParser2().parse(query, false));
        } catch (JsonValidationException ex) {
          view.showErrorDetail(title, "Current query is invalid:\n" + query, ex);
          return null;
        }
        // The user's query is combined with the existence filter.
        flt = new Document("$and", Arrays.asList(flt, qs));
      }
    }

    Document u = new Document("$set", new Document(fullPath, newValue));

    UpdateOperation execute;
    AbstractTask updateUi;

    if (!requiresLookup) {
      // Built locally from the type and value so the tree can show the field without reloading the
      // document.
      DocumentNode fetchedNode = newFieldOfType(fieldName, fieldType, newValue);
      execute = startRenameOperation(connection, database, collection, flt, u, fullPath, true);
      updateUi = new AddFieldTask(ViewContext.this,
          view,
          title,
          selectedParent,
          fetchedNode);
    }
    else {
      execute = createUpdate(connection, database, collection, flt, u, true, false);
      updateUi = new FieldAddedTask(ViewContext.this,
          view,
          title,
          fullPath);
    }

    runTask(execute, view, updateUi);

    return fullPath;
  }

  /**
   * Unsets the selected field. A null query targets only the selected document's _id. A non-null
   * query switches to all matching documents, and an empty string becomes {}, which matches every
   * document. skip and limit are passed to the limited update, and upsert is on.
   */
  public boolean removeField(
      Connection2 connection,
      String database,
      String collection,
      DocsView view,
      DocumentNode selectedNode,
      String query,
      int skip, int limit) {

    final String title = "Remove Field";
    if (!(selectedNode.getParent() instanceof Database)) {
      view.showErrorMessage(title, new Exception("Removed field has no object parent"));
      return false;
    }

    boolean updateAll = query != null;
    Document q;
    if (query == null) {
      if (selectedNode.getIdValue() == null) {
        view.showErrorMessage(title, new Exception("_id field is currently excluded."));
        return false;
      }
      JsonFormatter json = new JsonFormatter();
      Object id = selectedNode.toValue(json);
      q = new Document("_id", id);
    } else {
      String queryOrAllDocuments = query.isEmpty() ? "{}" : query;
      try {
        q = DocumentCodec.toDocument(new JsonParser2().parse(queryOrAllDocuments, false));
      } catch (Exception ex) {
        view.showErrorDetail(title, "error parsing query", ex);
        return false;
      }
    }

    // The value given to $unset is not used; only the path matters.
    Document u = new Document("$unset", new Document(selectedNode.getPath(), ""));

    DocumentRemoveTask updateUi = new DocumentRemoveTask(ViewContext.this,
        view,
        title,
        updateAll,
        selectedNode);

    UpdateOperation execute = createLimitedUpdate(
        connection,
        database,
        collection,
        q,
        u,
        updateAll,
        true,
        skip,
        limit);

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Deletes whole selected documents by a single $in on their _ids; documents whose id value is
   * null are left out. When none remain, q is null and only the partial selections go to
   * DeleteSelectedTask. onComplete gets the error along with both original selections.
   */
  public boolean deleteDocuments(
      Connection2 connection,
      String database,
      String collection,
      LinkedHashSet selectedCollections,
      LinkedHashMap selectedElements,
      TriConsumer onComplete) {

    List<Object> fullDocDeletionIds = new ArrayList<>();
    JsonFormatter json = new JsonFormatter();
    for (Object selectedDocumentObj : selectedCollections) {
      Collection2 selectedDocument = (Collection2) selectedDocumentObj;
      Object selectedId = selectedDocument.toValue(json);
      if (selectedId != null) {
        fullDocDeletionIds.add(selectedId);
      }
    }

    Document q = fullDocDeletionIds.isEmpty() ? null : new Document("_id", new Document("$in", fullDocDeletionIds));

    Logger.debug(q);

    DeleteSelectedTask execute = new DeleteSelectedTask(ViewContext.this,
        connection,
        database,
        collection,
        q,
        selectedElements);

    OperationRunner.submitAsync(execute,
        (Consumer<Throwable>) e -> onComplete.accept(e, selectedCollections, selectedElements));

    return true;
  }

  /**
   * Runs deleteMany on CompletableFuture's default executor, since no executor is given, and
   * completes with the driver's result.
   */
  public CompletableFuture deleteManyAsync(Connection2 connection, String database, String collection,
                                           Document query) {
    return CompletableFuture.supplyAsync(() -> collectionOf(connection, database, collection).deleteMany(query));
  }

  /**
   * Parses the filter and update text on the calling thread, so syntax errors throw before
   * anything runs. If either parse yields null nothing is started and no callback fires. Otherwise
   * UpdateDocumentsTask receives the pipeline, multi and upsert flags, and UpdateDocumentsCallback
   * reports to onCompletion and onYield.
   */
  public void updateDocumentsFromQuery(
      Connection2 connection,
      String database,
      String collection,
      String query,
      String updateDoc,
      boolean usePipeline,
      boolean upsert,
      boolean isMulti,
      ViewNode scene,
      Function onYield,
      BiConsumer onCompletion) throws JsonValidationException {

    Document q = JsonDocuments.toDocument(query);
    Document u = JsonDocuments.toUpdateDocument(updateDoc, true);

    Logger.debug("update: q="+q+" u="+u+" usePipe="+usePipeline+" upsert="+upsert+" multi="+isMulti);
    if (q != null && u != null) {
      runTask(
          new UpdateDocumentsTask(
              ViewContext.this, connection,
              database,
              collection,
              usePipeline,
              isMulti,
              upsert,
              q,
              u), scene,
          new UpdateDocumentsCallback(
              ViewContext.this,
              onCompletion, onYield));
    }
  }

  /**
   * Produces clipboard text for one node in the requested mode. FIELD_PATH returns the escaped
   * path without a value, and unknown modes fall back to the field with its full path. A null node
   * or any formatting exception returns null, and the exception is logged.
   */
  public String formatForCopy(DocumentNode selectedValue, ValueDisplayMode copyMode) {
    if (selectedValue == null) {
      return null;
    }
    JsonFormatter json = new JsonFormatter();

    try {
      String text;

      switch (copyMode) {
        case VALUE_AS_TEXT:
          text = json.valueAsText(selectedValue);
          break;
        case VALUE:
          text = json.writer().formatWithMode(selectedValue, JsonWriterOptions.FIELD_VALUE_ONLY).text;
          break;
        case FIELD:
          text = json.writer().formatWithMode(selectedValue, JsonWriterOptions.FIELD_WITH_FULL_PATHNAME).text;
          break;
        case FIELD_PATH:
          text = Escaper.DEFAULT.escape(selectedValue.getPath());
          break;
        default:
          Logger.warn("Unhandled copy format {0}, default to JSON with full path", copyMode);
          text = json.writer().formatWithMode(selectedValue, JsonWriterOptions.FIELD_WITH_FULL_PATHNAME).text;
          break;
      }

      return text;
    }
    catch(Exception ex) {
      Logger.error("Failed to serialize to clipboard from tree: " + ex.getMessage());
      return null;
    }
  }

  /**
   * Serializes a mixed selection. Whole documents come first, separated by newlines, followed by
   * each partially selected document's fields and then its selected array elements, separated by a
   * comma and newline. For example, documents D1 and D2 plus a field f give "D1\nD2,\nf". Arrays
   * are visited in HashMap order and indices in selection order. Any exception returns null.
   */
  public String serializeSelection(List<DocumentNode> selected) {
    LinkedHashSet<Collection2> fullDocuments = new LinkedHashSet<>();
    LinkedHashMap<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>> partials = new LinkedHashMap<>();
    JsonFormatter json = new JsonFormatter();
    groupSelection(selected, fullDocuments, partials, null);

    try {

      StringBuilder builder = new StringBuilder();
      boolean firstItem = true;

      for (Collection2 f : fullDocuments) {
        EditorSettings v = json.writer().format(f);

        if (!firstItem) {
          builder.append('\n');
        }

        builder.append(v.text);
        firstItem = false;
      }

      for (Collection2 container : partials.keySet()) {

        Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>> parts = partials.get(container);
        for (DocumentNode field : parts.getFirst()) {
          EditorSettings v = json.writer().format(field);

          if (!firstItem) {
            builder.append(",\n");
          }

          builder.append(v.text);
          firstItem = false;
        }

        Map<ArrayField, List<Integer>> arrayIndices = parts.getSecond();
        for (ArrayField array : arrayIndices.keySet()) {
          for (Integer index : arrayIndices.get(array)) {
            EditorSettings v = json.writer().format(array.getElement(index));

            if (!firstItem) {
              builder.append(",\n");
            }

            builder.append(v.text);
            firstItem = false;
          }
        }
      }

      return builder.toString();
    }
    catch(Exception ex) {
      Logger.error("Failed to serialize selected items to clipboard: " + ex.getMessage());
      return null;
    }
  }

  /**
   * Removes selected array elements and then unsets selected fields in one document. Each array is
   * rewritten by its own update through removeArrayIndices, and a count below one throws. The
   * fields are then unset in one combined update, which must also modify the document. Returns 1
   * on success, including when no fields were selected.
   */
  private int removeArrayElementsAndFields(
      MongoCollection c,
      Object id, Map<ArrayField, List<Integer>> fieldIndices,
      List<DocumentNode> fieldsToDrop
  ) {

    for (ArrayField field : fieldIndices.keySet()) {
      List<Integer> indices = fieldIndices.get(field);

      if (indices != null && removeArrayIndices(c, id, field, indices) < 1L) {
        throw new IllegalStateException("Could not remove array elements");
      }
    }

    if (fieldsToDrop.isEmpty()) {
      return 1;
    }

    Document toUnset = new Document();
    for (DocumentNode node : fieldsToDrop) {
      toUnset.put(node.getPath(), "");
    }

    Document u = new Document("$unset", toUnset);
    Document q = new Document("_id", id);

    Logger.debug(q);
    Logger.debug(u);

    UpdateResult result = runUpdate(c, false, false, q, u);
    Logger.debug(result.toString());

    if (result.getModifiedCount() < 1L) {
      throw new IllegalStateException("Could not remove fields");
    }

    return 1;
  }

  private long removeArrayIndices(MongoCollection c, Object id, ArrayField field, List<Integer> indices) {
    // Sorts the caller's list in place. Example: indices [3, 1] become [1, 3], and removing 3 then
    // 1 from [a, b, c, d] leaves [a, c].
    Collections.sort(indices);
    List<String> pathSegments = field.getPathSegments();
    Document q = new Document("_id", id);
    // Reads the current stored document, so the removal works on the server's array rather than on
    // the tree shown.
    Document doc = (Document) c.find(q).first();

    if (doc == null) {
      throw new IllegalArgumentException("Could not find document with id '" + id + "'");
    }

    Object arrayToModify = JsonFormatter.getAtPath(doc, pathSegments);

    if (!(arrayToModify instanceof List)) {
      throw new IllegalArgumentException("Could not find array in document with id '" + id + "'");
    }

    List<Object> modifiedArray = (List<Object>) arrayToModify;
    // remove from the highest index down so lower indices stay valid
    for (int i = indices.size() - 1; i >= 0; i--) {
      // intValue selects List.remove(int index); passing the Integer would call remove(Object) and
      // look for an equal element instead.
      modifiedArray.remove(indices.get(i).intValue());
    }

    // The whole trimmed array is written back with $set, replacing the stored array.
    Document u = new Document("$set", new Document(field.getPath(), modifiedArray));

    Logger.debug(q);
    Logger.debug(u);

    return runUpdate(c, false, false, q, u).getModifiedCount();
  }

  /**
   * Appends a value to the end of an array with $push, in one document matched by _id. The node
   * built for the view has an empty name, and arrays or objects are created empty whatever the
   * value. Refuses and reports when the _id is excluded.
   */
  public boolean addArrayElement(Connection2 connection,
      String database,
      String collection,
      DocsView view,
      ArrayField field,
      FieldType fieldType,
      Object newValue) {

    final String title = "Failed to add element";
    if (field.getIdValue() == null) {
      view.showErrorMessage(title, new Exception("_id field is currently excluded."));
      return false;
    }

    JsonFormatter json = new JsonFormatter();
    Object id = field.toValue(json);

    Document q = new Document("_id", id);
    Document u = new Document("$push", new Document(field.getPath(), newValue));

    DocumentNode fieldToAdd = newFieldOfType("", fieldType, newValue);

    AddArrayElementTask updateUi = new AddArrayElementTask(ViewContext.this, view, title, field, fieldToAdd);
    UpdateOperation execute = createUpdate(connection, database, collection, q, u, false, true);

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Removes one element from either end with $pop; AddArrayElementTask's counterpart
   * PopArrayElementTask receives fromEnd to mirror the removal in the view.
   */
  public boolean popArrayElement(Connection2 connection,
      String database,
      String collection,
      DocsView view,
      ArrayField field,
      boolean fromEnd) {

    final String title = "Failed to remove element";
    if (field.getIdValue() == null) {
      view.showErrorMessage(title, new Exception("_id field is currently excluded."));
      return false;
    }

    JsonFormatter json = new JsonFormatter();
    Object id = field.toValue(json);

    Document q = new Document("_id", id);
    // $pop: 1 removes the last element, -1 the first
    Document u = new Document("$pop", new Document(field.getPath(), fromEnd ? 1 : -1));

    PopArrayElementTask updateUi = new PopArrayElementTask(ViewContext.this, view, title, fromEnd, field);
    UpdateOperation execute = createUpdate(connection, database, collection, q, u, false, true);

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Removes one element by its index, passed on unchanged as a string, through
   * RemoveArrayElementTask with the array's path segments and the document _id.
   */
  public boolean removeArrayElement(Connection2 connection,
      String database,
      String collection,
      DocsView view,
      ArrayField field,
      String index) {

    final String title = "Failed to remove element";
    if (field.getIdValue() == null) {
      String error = "_id field is currently excluded.";
      view.showErrorMessage(title, new Exception(error));
      Logger.debug("removeElement: " + error + ": " + field.getPath());
      return false;
    }

    JsonFormatter json = new JsonFormatter();
    Object id = field.toValue(json);

    ElementRemoveTask updateUi = new ElementRemoveTask(ViewContext.this,
        view,
        title,
        index,
        field);

    List<String> pathSegments = field.getPathSegments();

    RemoveArrayElementTask execute = new RemoveArrayElementTask(ViewContext.this,
        connection,
        database,
        collection,
        id,
        pathSegments,
        index,
        field);

    runTask(execute, view, updateUi);

    return true;
  }

  /**
   * Parses the edited JSON leniently on the calling thread, so a syntax error throws before any
   * task starts, and sets its key to _id. RefreshDocumentTask receives the old and new documents,
   * the query and the updatedDocument array. Warnings during the task go to view.showWarning.
   */
  public boolean updateFromJsonAsync(
      Connection2 connection,
      String database,
      String collection,
      DocsView view,
      Collection2 document,
      String expandedJson, Document query,
      AbstractTask callback,
      Collection2[] updatedDocument) throws JsonValidationException {

    Collection2 updated = new JsonParser2().parseLenient(expandedJson, false, true, true);
    updated.setKey("_id");

    BiConsumer<String, String> onError = view::showWarning;

    RefreshDocumentTask task = new RefreshDocumentTask(
        ViewContext.this,
        connection,
        database,
        collection,
        document,
        updated,
        onError, query, updatedDocument);

    runTask(task, view, callback);

    return true;
  }

  /**
   * Writes an edited document back on the calling thread and returns the modified count, or 0 when
   * nothing is sent. A changed _id replaces the whole document. Otherwise only the differences are
   * sent: top-level fields that exist only in the old document are unset, and new or changed
   * top-level fields are set as whole values. Example: if the comparator marks b as old-only, a as
   * changed and c as new-only, the update is {$unset:{b:""}, $set:{a:…, c:…}}.
   */
  public long updateFromJson(Connection2 connection,
      String database,
      String collection,
      Collection2 oldDocument,
      Collection2 updated, BiConsumer onError) {

    JsonFormatter json = new JsonFormatter();

    Object expectedId = oldDocument.documentIdValue(json);
    Object updatedId = updated.documentIdValue(json);

    if (oldDocument.getIdValue() == null) {
      Logger.debug("updateFromJson: No document id");
      onError.accept("Couldn't store document", "_id field is currently excluded.");
      return 0L;
    }

    // Only top-level names are checked; nested field names are not examined here.
    for (DocumentNode child : updated.getChildren()) {
      String childName = child.getName();
      if (!isValidFieldName(childName)) {
        onError.accept("Updating Document", "Invalid field name: " + childName);
        return 0L;
      }
    }

    // a changed _id needs the whole document to be replaced
    final boolean replaceWholly = updatedId != null && !updatedId.equals(expectedId);

    Document u;

    if (replaceWholly) {
      u = DocumentCodec.toDocument(updated);
    }
    else {
      // An edit that dropped _id gets the old one back, so the comparison does not treat _id as
      // removed.
      if (!updated.hasChild("_id")) {
        DocumentNode oldNode = oldDocument.getIdNode();
        updated.appendChild(new DocumentNode("_id", oldNode.getType(), oldNode.getValue()));
        updated.setKey("_id");
      }

      // Besides reporting whether anything differs, the comparator marks the diff side on each
      // node, which the loops below read.
      if (!new DocumentComparator(true).findDifferences(oldDocument, updated)) {
        Logger.info("updateFromJson: No changes found");
        return 0L;
      }

      Document toUnset = new Document();
      for (DocumentNode oldChild : oldDocument.getChildren()) {
        if (oldChild.getDiffSide() == DiffSide.SOURCE_ONLY_SOURCE_SIDE) {
          toUnset.append(oldChild.getPath(), "");
        }
      }

      Document toSet = new Document();
      for (DocumentNode newChild : updated.getChildren()) {

        // New fields and changed fields of any type are both set as whole top-level values; nested
        // differences are not split into deeper paths.
        if (newChild.getDiffSide() == DiffSide.TARGET_ONLY_TARGET_SIDE) {
          toSet.append(newChild.getPath(), json.toBsonValue(newChild));
          continue;
        }
        if (newChild.getDiffSide() != DiffSide.IDENTICAL) {
          if (newChild.getType() == FieldType.ARRAY) {
            toSet.append(newChild.getPath(), json.toBsonValue(newChild));
            continue;
          }
          if (newChild.getType() == FieldType.OBJECT) {
            toSet.append(newChild.getPath(), json.toBsonValue(newChild));
            continue;
          }
          toSet.append(newChild.getPath(), json.toBsonValue(newChild));
        }
      }

      u = new Document();
      if (toUnset.size() > 0) {
        u.append("$unset", toUnset);
      }
      if (toSet.size() > 0) {
        u.append("$set", toSet);
      }

      // A guard for the case where the comparator reported a difference that no top-level field
      // reflects.
      if (u.size() == 0) {
        Logger.error("updateFromJson: Update document is empty");
        return 0L;
      }
    }

    // The filter always uses the old _id, so the stored document is found even when the edit
    // changed the id.
    Document q = new Document("_id", expectedId);

    MongoCollection<Document> dbCollection = collectionOf(connection, database, collection);

    UpdateResult result;
    if (replaceWholly) {
      result = dbCollection.replaceOne(q, u);
    }
    else {
      result = dbCollection.updateOne(q, u);
    }

    long numDocsUpdated = result.getModifiedCount();
    // Zero modified documents is reported to the user as an error, whatever the cause.
    if (numDocsUpdated < 1L) {
      Logger.error("UpdateFromJson: Unexpected error "+result);
      onError.accept("Updating Document", "Encountered an unexpected error when updating the document.");
    } else {
      Logger.debug(result.toString());
    }

    return numDocsUpdated;
  }

  /**
   * Examples: "a.b" is rejected, "$set" is rejected, "$ref", "$id" and "$db" are accepted, and
   * "name" is accepted. A null name throws instead of returning false.
   */
  private boolean isValidFieldName(String name) {
    List<String> specialFields = List.of("$db", "$ref", "$id");

    if (name == null) {
      throw new IllegalArgumentException("Field name can not be null");
    }
    if (name.contains(".")) {
      return false;
    }
    return !name.startsWith("$") || specialFields.contains(name);
  }

  private UpdateOperation createUpdate(
      Connection2 connection,
      String database,
      String namespace,
      Document q,
      Document u,
      boolean multi,
      boolean upsert) {

    // A skip and limit of 0 are passed on for an ordinary, unlimited update.
    return createLimitedUpdate(connection, database, namespace, q, u, multi, upsert, 0, 0);
  }

  /**
   * Logs both documents and then builds an UpdateWithLimitTask; nothing is sent until the task
   * runs.
   */
  private UpdateOperation createLimitedUpdate(Connection2 connection, String database, String namespace, Document q, Document u, boolean multi, boolean upsert, int skip, int limit) {

    Logger.debug("q="+q.toString());
    Logger.debug("u="+u.toString());

    return new UpdateWithLimitTask(
        ViewContext.this,
        connection,
        database,
        namespace,
        skip,
        limit,
        multi,
        q,
        u,
        upsert);
  }

  /**
   * Package-private so the tasks can run plain updates; updateMultiple chooses updateMany over
   * updateOne, and upsert is passed through options.
   */
  UpdateResult runUpdate(
                    MongoCollection<Document> c,
                    boolean updateMultiple,
                    boolean upsert,
                    Document filter,
                    Document command) {
    UpdateOptions options = new UpdateOptions().upsert(upsert);
    UpdateResult result;
    if (updateMultiple) {
      result = c.updateMany(filter, command, options);
    }
    else {
      result = c.updateOne(filter, command, options);
    }
    return result;
  }

  /**
   * The same choice as runUpdate for a pipeline update given as a list of stages.
   */
  UpdateResult runPipelineUpdate(
      MongoCollection<Document> c,
      boolean updateMultiple,
      boolean upsert,
      Document q,
      List<Document> u) {

    UpdateOptions options = new UpdateOptions().upsert(upsert);

    UpdateResult result;
    if (updateMultiple) {
      result = c.updateMany(q, u, options);
    }
    else {
      result = c.updateOne(q, u, options);
    }
    return result;
  }

  /**
   * Used both for renames and for adding a field to the current document; newPath goes to
   * UpdateOneTask with the filter and update.
   */
  private UpdateOperation startRenameOperation(
                                        Connection2 connection,
                                        String database,
                                        String namespace,
                                        Document q,
                                        Document u,
                                        String newPath,
                                        boolean upsert) {

    Logger.debug("q="+q.toString());
    Logger.debug("u="+u.toString());

    return new UpdateOneTask(ViewContext.this, connection, database, namespace, q, newPath, u, upsert);
  }

  private void runTask(AbstractOperation op, ViewNode scene, AbstractTask taskResult) {
    // A single operation still goes through countingModified, so the UI task receives a modified
    // count the same way as for a batch.
    OperationRunner.runWith(countingModified(List.of(op), taskResult), scene, taskResult);
  }

  private void runOperations(List<UpdateOperation> operations,
                             ViewNode scene,
                             AbstractTask taskResult) {

    OperationRunner.runWith(countingModified(operations, taskResult), scene, taskResult);
  }

  /**
   * Runs the operations one after the other, stopping at the first failure, and hands the task the
   * number of documents that the updates among them changed.
   */
  private static AbstractOperation countingModified(List<? extends AbstractOperation> operations, AbstractTask task) {
    return new AbstractOperation() {
      @Override
      public void execute() throws Exception {
        long modified = 0;
        for (AbstractOperation operation : operations) {
          // An exception here propagates out of execute, so later operations do not run and
          // setModifiedCount is not called.
          operation.execute();
          // Only UpdateOperation results are counted; other operations run but add nothing to the
          // total.
          if (operation instanceof UpdateOperation update) {
            modified += update.getModifiedCount();
          }
        }
        if (task != null) {
          task.setModifiedCount(modified);
        }
      }
    };
  }

  /**
   * Builds the filter that the multi-document addField uses. Example: path "a" and field "b" give
   * {$and:[{"a.b":{$exists:0}}, <filter that "a" is an object and not a non-empty array>]}. At the
   * root the result is just {"b":{$exists:0}}.
   */
  private static Document existenceFilter(String path, String newField) {
    String existingPart = path.isEmpty() ? newField : path + "." + newField;

    Document notExistsFilter = new Document(existingPart, new Document("$exists", 0));
    if (path.isEmpty()) {
      return notExistsFilter;
    }
    Document mustBeObjectParent = nonEmptyFieldFilter(path);
    return new Document("$and", Arrays.asList(
        notExistsFilter,
        mustBeObjectParent));
  }

  // parent must be an object (BSON type 3), not an array
  private static Document nonEmptyFieldFilter(String path) {
    // An empty filter matches every document, so the root has no parent condition.
    if (path.isEmpty()) {
      return new Document();
    }

    // A $type condition on an array field also matches an array holding a matching element, so the
    // $elemMatch negation is added to exclude non-empty arrays at that path.
    return new Document("$and", Arrays.asList(
        new Document(path, new Document("$type", 3)),
        notElemMatchFilter(path)));
  }

  /**
   * Documents where the path holds an array with at least one element are excluded; missing
   * fields, non-arrays and empty arrays pass.
   */
  private static Document notElemMatchFilter(String arrayPath) {
    return new Document(arrayPath, new Document("$not",
        new Document("$elemMatch", new Document("$exists", 1))
    ));
  }

  /**
   * Runs any operation under a new event; onYield turns that event into the AbstractTask that
   * receives the result, so the task can refer to its own event.
   */
  public DocsViewEvent runDeferredTask(AbstractOperation operation, ViewNode scene, Function onYield) {
    final DocsViewEvent mainEvent = new DocsViewEvent();

    TaskRegistry.register(mainEvent,
        OperationRunner.startAsync(ThreadPools.IMMEDIATE_POOL, operation, scene, (AbstractTask) onYield.apply(mainEvent)),
        null);

    return mainEvent;
  }

  public boolean cancel(DocsViewEvent mainEvent) {
    // Returns whatever TaskRegistry reports for the event.
    return TaskRegistry.cancel(mainEvent);
  }

  public void shutdown() {
    // TaskRegistry is reached statically, so this cancels every registered task, including those
    // started by other instances.
    TaskRegistry.cancelAll();
  }

  public boolean isReadOnly() {
    return readOnlyCheck.isReadOnly();
  }

  /**
   * Arrays and objects are created empty, so newValue is used only for scalar types.
   */
  private static DocumentNode newFieldOfType(String fieldName, FieldType fieldType, Object newValue) {
    switch (fieldType) {
      case ARRAY:
        return new ArrayField(fieldName);
      case OBJECT:
        return new Database(fieldName);
      default: {
        DocumentNode fetchedNode = new DocumentNode(fieldName, fieldType);
        fetchedNode.setValue(newValue);
        return fetchedNode;
      }
    }
  }

  /**
   * Splits a selection into whole documents and, for every other document, its top-level selected
   * fields and selected array indices. Fields of documents that are also selected whole are
   * dropped. When counts is given it receives the number of whole documents, the fields and
   * indices left, and the number of partially selected documents. Example: selecting document D,
   * field D.a, field E.b and an element of an array in E gives counts 1, 2 and 1.
   */
  public void groupSelection(
      List<DocumentNode> selectedElements,
      LinkedHashSet<Collection2> fullDocuments,
      LinkedHashMap<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>> partials,
      SelectionCounts counts
  ) {

    LinkedHashMap<Collection2, List<DocumentNode>> tempPartials = new LinkedHashMap<>();

    for (DocumentNode node : selectedElements) {

      if (node instanceof Collection2) {
        fullDocuments.add((Collection2) node);
        continue;
      }

      Collection2 parentDoc = node.getDocumentRoot();
      if (parentDoc != null) {
        // Nodes without a root document are left out of the result.
        tempPartials.computeIfAbsent(parentDoc, (k) -> new ArrayList<>()).add(node);
      }
    }

    // whole documents already cover any of their selected fields
    for (Collection2 doc : fullDocuments) {
      tempPartials.remove(doc);
    }

    int numFields = 0;
    for (Collection2 doc : tempPartials.keySet()) {
      Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>> fieldAndIndices = splitFieldsAndIndices(tempPartials.get(doc));
      partials.put(doc, fieldAndIndices);

      numFields += fieldAndIndices.getFirst().size();
      Map<ArrayField, List<Integer>> indices = fieldAndIndices.getSecond();
      for (ArrayField array : indices.keySet()) {
        numFields += indices.get(array).size();
      }
    }

    int numDocuments = fullDocuments.size();
    int numGroups = partials.size();
    if (counts != null) {
      counts.count = numDocuments;
      counts.fields = numFields;
      counts.groups = numGroups;
    }
  }

  /**
   * Keeps the roots in order of first appearance without duplicates, skipping null nodes and nodes
   * without a root.
   */
  public static LinkedHashSet collectUniqueParents(List<DocumentNode> fields) {
    return fields
        .stream()
        .filter(Objects::nonNull)
        .map(DocumentNode::getDocumentRoot)
        .filter(Objects::nonNull)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Keeps only fields with no selected ancestor, comparing every pair, then moves array elements
   * out of the list into a map from array to index. An element whose parent is not an ArrayField
   * is dropped. A non-numeric element name is also dropped, although its array still gets an entry
   * with an empty list.
   */
  private Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>> splitFieldsAndIndices(List<DocumentNode> partialFields) {
    List<DocumentNode> topLevelFields = new ArrayList<>();

    // drop fields whose ancestor is selected as well
    for (DocumentNode node : partialFields) {
      boolean isTopLevel = true;

      for (DocumentNode parent : partialFields) {
        if (node.isDescendantOf(parent)) {
          isTopLevel = false;
          break;
        }
      }

      if (isTopLevel) {
        topLevelFields.add(node);
      }
    }

    Map<ArrayField, List<Integer>> arrayIndices = new HashMap<>();

    // The index only advances when the current node stays, because remove shifts the next node
    // into position i.
    for (int i = 0; i < topLevelFields.size();) {
      DocumentNode node = topLevelFields.get(i);

      if (node.isArrayIndex()) {
        topLevelFields.remove(i);

        if (!(node.getParent() instanceof ArrayField)) {
          continue;
        }

        List<Integer> indices = arrayIndices.computeIfAbsent((ArrayField) node.getParent(), (k) -> new ArrayList<>());

        try {
          indices.add(Integer.parseInt(node.getName()));
        }
        catch (NumberFormatException ignore) {
          // name is not an array index
        }
        continue;
      }
      i++;
    }

    return new Pair<>(topLevelFields, arrayIndices);
  }
}

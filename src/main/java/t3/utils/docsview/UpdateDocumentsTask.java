package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * The "Update Documents" run: applies an update, or an aggregation pipeline of updates, to the
 * first or to all documents matching the query.
 */
class UpdateDocumentsTask extends UpdateOperation {
  final ViewContext owner;
  final Connection2 connection;
  final String database;
  final String collection;
  final boolean usePipeline;
  final boolean multi;
  final boolean upsert;
  final Document filter;
  final Document update;

  UpdateDocumentsTask(ViewContext owner, Connection2 connection, String database, String collection,
      boolean usePipeline, boolean multi, boolean upsert, Document filter, Document update) {
    this.owner = owner;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.usePipeline = usePipeline;
    this.multi = multi;
    this.upsert = upsert;
    this.filter = filter;
    this.update = update;
  }

  @Override
  public void execute() {
    if (usePipeline) {
      result = owner.runPipelineUpdate(owner.collectionOf(connection, database, collection), multi, upsert, filter, stages());
    }
    else {
      result = owner.runUpdate(owner.collectionOf(connection, database, collection), multi, upsert, filter, update);
    }
  }

  /** The stages of the pipeline: the values of an update read from a JSON array, else the update itself. */
  private List<Document> stages() {
    List<Document> stages = new ArrayList<>();
    for (Object stage : update.values()) {
      if (!(stage instanceof Document)) {
        return List.of(update);
      }
      stages.add((Document) stage);
    }
    return update.keySet().stream().allMatch(key -> key.chars().allMatch(Character::isDigit)) ? stages : List.of(update);
  }
}

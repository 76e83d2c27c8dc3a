package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Projections;

import app.utils.connman.Connection2;

/**
 * Updates the documents matching a filter; with a skip or a limit only that part of the matches,
 * found by their _id first. A skip and a limit of 0 mean all matches.
 */
class UpdateWithLimitTask extends UpdateOperation {
  final ViewContext owner;
  final Connection2 connection;
  final String database;
  final String collection;
  final int skip;
  final int limit;
  final boolean multi;
  final Document filter;
  final Document update;
  final boolean upsert;

  UpdateWithLimitTask(ViewContext owner, Connection2 connection, String database, String collection,
      int skip, int limit, boolean multi, Document filter, Document update, boolean upsert) {
    this.owner = owner;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.skip = skip;
    this.limit = limit;
    this.multi = multi;
    this.filter = filter;
    this.update = update;
    this.upsert = upsert;
  }

  @Override
  public void execute() {
    MongoCollection<Document> c = owner.collectionOf(connection, database, collection);
    if (skip == 0 && limit == 0) {
      result = owner.runUpdate(c, multi, upsert, filter, update);
      return;
    }
    FindIterable<Document> matches = c.find(filter).projection(Projections.include("_id")).skip(skip).limit(multi ? limit : 1);
    List<Object> ids = new ArrayList<>();
    for (Document match : matches) {
      ids.add(match.get("_id"));
    }
    result = owner.runUpdate(c, true, false, new Document("_id", new Document("$in", ids)), update);
  }
}

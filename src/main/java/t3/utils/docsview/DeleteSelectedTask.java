package t3.utils.docsview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.docsview.ReadOnlyGuardOperation;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;

/**
 * Deletes the selection of a documents view: whole documents by the filter, and in the other
 * selected documents the selected fields and array elements.
 */
class DeleteSelectedTask extends ReadOnlyGuardOperation {
  final ViewContext owner;
  final Connection2 connection;
  final String database;
  final String collection;
  final Document filter;
  final LinkedHashMap selectedElements;

  DeleteSelectedTask(ViewContext owner, Connection2 connection, String database, String collection, Document filter, LinkedHashMap selectedElements) {
    super(owner);
    this.owner = owner;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.filter = filter;
    this.selectedElements = selectedElements;
  }

  @Override
  public void execute() {
    MongoCollection<Document> coll = owner.collectionOf(connection, database, collection);
    if (filter != null) {
      coll.deleteMany(filter);
    }
    for (Object o : selectedElements.entrySet()) {
      Map.Entry<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>> entry =
          (Map.Entry<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>>) o;
      Document byId = new Document("_id", entry.getKey().getIdValue());
      Document unset = new Document();
      for (DocumentNode field : entry.getValue().getFirst()) {
        unset.put(field.getPath(), "");
      }
      Document set = new Document();
      Map<ArrayField, List<Integer>> elements = entry.getValue().getSecond();
      if (!elements.isEmpty()) {
        // The arrays are written back without the removed positions, as they are on the server.
        Document current = coll.find(byId).first();
        if (current == null) {
          continue;
        }
        for (Map.Entry<ArrayField, List<Integer>> array : elements.entrySet()) {
          Object value = CopyValueTask.valueAt(current, array.getKey().getPath());
          if (value instanceof List) {
            List<Object> remaining = new ArrayList<>((List<?>) value);
            List<Integer> positions = new ArrayList<>(array.getValue());
            positions.sort(Comparator.reverseOrder());
            for (int position : positions) {
              if (position < remaining.size()) {
                remaining.remove(position);
              }
            }
            set.put(array.getKey().getPath(), remaining);
          }
        }
      }
      Document update = new Document();
      if (!unset.isEmpty()) {
        update.put("$unset", unset);
      }
      if (!set.isEmpty()) {
        update.put("$set", set);
      }
      if (!update.isEmpty()) {
        coll.updateOne(byId, update);
      }
    }
  }
}

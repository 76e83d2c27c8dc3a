package t3.utils.mongo.pairs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.ui.CompareEditor;
import app.utils.connman.Connection2;
import app.utils.docsview.TaskBase;
import app.utils.document.DocumentNode;
import t3.utils.pairs.EndpointSide;

/**
 * Copies documents, or the given field paths of them, between the source and target collection
 * of a comparison, towards the given side; with deleteSource the copied data is removed from where
 * it came from. A copied document keeps its counterpart's _id where the compare view's
 * {@link CompareEditor#retainOriginalId} says so.
 */
public class PairCopyRequest implements Runnable, TaskBase {
    private final List<DocumentNode> nodes;
    private final List<String> paths;
    private final EndpointSide targetSide;
    private final boolean deleteSource;
    private final Connection2 sourceConnection;
    private final String sourceDatabase;
    private final String sourceCollection;
    private final Connection2 targetConnection;
    private final String targetDatabase;
    private final String targetCollection;
    private volatile long progress;
    private volatile long total;
    private volatile boolean done;
    private volatile boolean cancelled;

    public PairCopyRequest(List<DocumentNode> nodes, List<String> paths, EndpointSide targetSide, boolean deleteSource,
            Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
            Connection2 targetConnection, String targetDatabase, String targetCollection) {
        this.nodes = nodes;
        this.paths = paths;
        this.targetSide = targetSide;
        this.deleteSource = deleteSource;
        this.sourceConnection = sourceConnection;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.targetConnection = targetConnection;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
    }

    @Override
    public void run() {
        boolean toTarget = targetSide == EndpointSide.TARGET;
        MongoCollection<Document> from = toTarget
                ? sourceConnection.getDatabase(sourceDatabase).getCollection(sourceCollection)
                : targetConnection.getDatabase(targetDatabase).getCollection(targetCollection);
        MongoCollection<Document> to = toTarget
                ? targetConnection.getDatabase(targetDatabase).getCollection(targetCollection)
                : sourceConnection.getDatabase(sourceDatabase).getCollection(sourceCollection);
        try {
            // Several selected nodes of one document copy that document once; each id maps to the
            // _id of its counterpart on the other side, or null.
            Map<Object, Object> ids = new LinkedHashMap<>();
            for (DocumentNode node : nodes) {
                Object id = node.getIdValue();
                if (id != null) {
                    ids.put(id, node.getCounterpart() == null ? null : node.getCounterpart().getIdValue());
                }
            }
            total = ids.size();
            for (Map.Entry<Object, Object> id : ids.entrySet()) {
                if (cancelled) {
                    return;
                }
                Document original = from.find(Filters.eq("_id", id.getKey())).first();
                if (original != null) {
                    copy(id.getKey(), id.getValue(), original, from, to);
                }
                progress++;
            }
        } finally {
            done = true;
        }
    }

    /**
     * A whole document replaces its counterpart, which keeps its own _id where the compare view's
     * choice says so.
     */
    private void copy(Object id, Object counterpartId, Document original, MongoCollection<Document> from, MongoCollection<Document> to) {
        if (paths == null || paths.isEmpty()) {
            if (counterpartId != null && !counterpartId.equals(id)) {
                if (CompareEditor.retainOriginalId) {
                    original.put("_id", counterpartId);
                } else {
                    to.deleteOne(Filters.eq("_id", counterpartId));
                }
            }
            to.replaceOne(Filters.eq("_id", original.get("_id")), original, new ReplaceOptions().upsert(true));
            if (deleteSource) {
                from.deleteOne(Filters.eq("_id", id));
            }
            return;
        }
        Document set = new Document();
        Document unset = new Document();
        for (String path : paths) {
            Object value = valueAt(original, path);
            if (value != null || hasPath(original, path)) {
                set.append(path, value);
            } else {
                unset.append(path, "");
            }
        }
        Document update = new Document();
        if (!set.isEmpty()) {
            update.append("$set", set);
        }
        if (!unset.isEmpty()) {
            update.append("$unset", unset);
        }
        if (!update.isEmpty()) {
            to.updateOne(Filters.eq("_id", id), update, new UpdateOptions().upsert(true));
        }
        if (deleteSource && !set.isEmpty()) {
            Document remove = new Document();
            set.keySet().forEach(path -> remove.append(path, ""));
            from.updateOne(Filters.eq("_id", id), new Document("$unset", remove));
        }
        Logger.debug("Copied {} path(s) of document {}", paths.size(), id);
    }

    private static Object valueAt(Document doc, String path) {
        Object current = doc;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Document)) {
                return null;
            }
            current = ((Document) current).get(part);
        }
        return current;
    }

    private static boolean hasPath(Document doc, String path) {
        int dot = path.lastIndexOf('.');
        Object parent = dot < 0 ? doc : valueAt(doc, path.substring(0, dot));
        return parent instanceof Document && ((Document) parent).containsKey(path.substring(dot + 1));
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public void stop() {
        cancelled = true;
    }
}

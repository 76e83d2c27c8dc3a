package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import eldanex.mongodb.app.AppController;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tree.CollectionNode;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.viewer.ResourceViewer;

/**
 * Copies the documents of the collections pasted onto a collection of the connection tree into
 * that collection; a document whose _id the target already holds is replaced.
 */
class CollectionCopier {

    private static final int BATCH_SIZE = 1000;

    final TaskManager taskManager;
    final ConnectionTreeView tree;
    final AppController controller;
    final Shell shell;
    final ResourceViewer resources;

    CollectionCopier(TaskManager taskManager, ConnectionTreeView tree, AppController controller, Shell shell,
            ResourceViewer resources) {
        this.taskManager = taskManager;
        this.tree = tree;
        this.controller = controller;
        this.shell = shell;
        this.resources = resources;
    }

    /**
     * @return true when documents were copied, so the caller refreshes the tree
     */
    boolean copyCollections(List<CollectionNode> sources, CollectionNode target) {
        if (sources == null || sources.isEmpty() || target == null) {
            return false;
        }
        String message = "Copy the documents of " + (sources.size() == 1
                ? "collection \"" + sources.get(0).getName() + "\""
                : sources.size() + " collections")
                + " into collection \"" + target.getName() + "\"?\n\nDocuments with an _id that already exists in the target are replaced.";
        if (!Dialogs.confirm(shell, "Copy Collections", message, "Copy")) {
            return false;
        }
        MongoCollection<Document> to = target.getConnection().getDatabase(target.getDatabaseName())
                .getCollection(target.getName());
        long[] copied = {0};
        BusyIndicator.showWhile(shell.getDisplay(), () -> {
            try {
                for (CollectionNode source : sources) {
                    // Copying a collection into itself would change nothing.
                    if (source == target) {
                        continue;
                    }
                    MongoCollection<Document> from = source.getConnection().getDatabase(source.getDatabaseName())
                            .getCollection(source.getName());
                    List<WriteModel<Document>> batch = new ArrayList<>();
                    for (Document doc : from.find()) {
                        batch.add(new ReplaceOneModel<>(Filters.eq("_id", doc.get("_id")), doc,
                                new ReplaceOptions().upsert(true)));
                        if (batch.size() == BATCH_SIZE) {
                            to.bulkWrite(batch);
                            copied[0] += batch.size();
                            batch.clear();
                        }
                    }
                    if (!batch.isEmpty()) {
                        to.bulkWrite(batch);
                        copied[0] += batch.size();
                    }
                }
            } catch (RuntimeException e) {
                Logger.error(e, "copying collections into {} failed", target.getName());
                Dialogs.showException(shell, "Copy Collections", e);
            }
        });
        return copied[0] > 0;
    }
}

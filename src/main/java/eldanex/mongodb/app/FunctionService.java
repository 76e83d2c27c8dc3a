package eldanex.mongodb.app;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;

/**
 * Renames and removes the stored JavaScript functions of a database (its system.js collection) in
 * the background; the callbacks run on the UI thread once the server has answered.
 */
public class FunctionService {

    private static final String SYSTEM_JS = "system.js";

    /**
     * Stores the function under the new name and removes the old entry; onDone gets false when no
     * function of the old name exists.
     */
    public void renameFunction(Connection2 connection, String database, String oldName, String newName,
            IProgressMonitor monitor, Consumer<Boolean> onDone, Consumer<Throwable> onError) {
        monitor.beginTask("Renaming function " + oldName + " to " + newName, IProgressMonitor.UNKNOWN);
        BackgroundTask.loadAsync(() -> {
            MongoCollection<Document> functions = functions(connection, database);
            Document function = functions.find(Filters.eq("_id", oldName)).first();
            if (function == null) {
                return false;
            }
            functions.insertOne(new Document(function).append("_id", newName));
            functions.deleteOne(Filters.eq("_id", oldName));
            return true;
        }, e -> onUiThread(() -> {
            monitor.done();
            onError.accept(e);
        }), renamed -> onUiThread(() -> {
            monitor.done();
            onDone.accept(renamed);
        }));
    }

    /** Removes the named functions from the database. */
    public void removeFunctions(Connection2 connection, String database, List<String> names, Runnable onDone,
            Consumer<Throwable> onError) {
        BackgroundTask.loadAsync(() -> functions(connection, database).deleteMany(Filters.in("_id", names)),
                e -> onUiThread(() -> onError.accept(e)),
                result -> onUiThread(onDone));
    }

    private static MongoCollection<Document> functions(Connection2 connection, String database) {
        return connection.getDatabase(database).getCollection(SYSTEM_JS);
    }

    private static void onUiThread(Runnable action) {
        Display.getDefault().asyncExec(action);
    }
}

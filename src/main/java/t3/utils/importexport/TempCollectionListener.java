package t3.utils.importexport;

import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.task.ExportTask;

/**
 * Looks after the temporary collection of a two-pass copy: the first pass creates it and drops it
 * if it fails; the second pass, which reads from it, drops it once it ends.
 */
class TempCollectionListener extends ForwardingExportListener {

    private final boolean createCollection;
    private final MongoDatabase database;
    private final String collection;

    TempCollectionListener(boolean createCollection, ExportListener delegate, MongoDatabase database, String collection) {
        super(delegate);
        this.createCollection = createCollection;
        this.database = database;
        this.collection = collection;
    }

    @Override
    public void start(ExportTask t) {
        if (createCollection) {
            database.createCollection(collection);
        }
        super.start(t);
    }

    @Override
    public void finish(ExportTask t) {
        if (!createCollection) {
            drop();
        }
        super.finish(t);
    }

    @Override
    public void fail(ExportTask t, Throwable e) {
        drop();
        super.fail(t, e);
    }

    private void drop() {
        try {
            database.getCollection(collection).drop();
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not drop the temporary collection {}", collection);
        }
    }
}

package eldanex.gui;

import java.util.List;

import org.bson.Document;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.jobs.transfer.indexes.IndexImporter;

/**
 * Background part of pasting indexes: creates the copied index definitions on the target
 * collection through the importer.
 */
class CopyIndexesTask extends AbstractTask {

    final TabOpener appWindow;
    final IndexImporter importer;
    final List<Document> indexes;

    CopyIndexesTask(TabOpener appWindow, IndexImporter importer, List<Document> indexes) {
        this.appWindow = appWindow;
        this.importer = importer;
        this.indexes = indexes;
    }

    @Override
    public void run() {
        importer.importIndexes(indexes);
    }
}

package t3.utils.importexport.task;

import app.utils.connman.Connection2;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.export.CollectionMode;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.importexport.sink.ConnectionSink;
import t3.utils.importexport.source.PagedQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * Builds the transfer tasks of the copy commands.
 */
public final class ExportTaskFactory {

    private ExportTaskFactory() {
    }

    /**
     * A task that copies every document of the source collection into the target collection. With
     * replaceTarget a document replaces the target's document of the same _id.
     */
    public static ExportTask createCopyTask(Connection2 source, String sourceDatabase, String sourceCollection,
            Connection2 target, String targetDatabase, String targetCollection, boolean replaceTarget,
            CollectionMode collectionMode, boolean useJavaScript, boolean allowDiskUse) {
        ParsedQuery query = ParsedQuery.of(source, sourceDatabase, sourceCollection);
        query.setAllowDiskUse(allowDiskUse);
        return new ExportTask(new PagedQuery(new FixedConnectionProvider(source), query, true, false),
                new ConnectionSink(new FixedConnectionProvider(target), targetDatabase, targetCollection, collectionMode,
                        replaceTarget ? DocumentInsertionMode.OVERWRITE_EXISTING : DocumentInsertionMode.ABORT, false));
    }
}

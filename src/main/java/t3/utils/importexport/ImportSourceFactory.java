package t3.utils.importexport;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTaskBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TableNode;
import t3.utils.connman.provider.ConnectionHandle;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.export.CollectionMode;
import t3.utils.export.DataLocation;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.importexport.sink.ConnectionSink;
import t3.utils.importexport.task.ExportTask;

/**
 * Builds the task that imports a JSON file into a collection, through the data masking rules of
 * the import where it has any.
 */
final class ImportSourceFactory {

    private ImportSourceFactory() {
    }

    static ExportTask create(DataLocation location, ConnectionHandle handle, String databaseName, String collectionName,
            CollectionMode collectionMode, TableNode tableNode) {
        if (!(location instanceof DocsTableViewStateConverter file)) {
            throw new IllegalArgumentException("A JSON import reads a file, not " + location.getType());
        }
        Sink sink = new ConnectionSink(handle, databaseName, collectionName, collectionMode);
        List rules = tableNode == null ? new ArrayList() : tableNode.getRules();
        return new ExportTask(new FileImportTask.JsonFileSource(file.getPath()),
                DataMaskingTaskBuilder.create(sink, rules, null).build().toSink());
    }
}

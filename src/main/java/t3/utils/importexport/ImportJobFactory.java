package t3.utils.importexport;

import app.utils.connman.Connection2;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.export.ClipboardReader;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.importexport.sink.ConnectionSink;
import t3.utils.importexport.task.ExportTask;

/**
 * Builds the task that imports the JSON documents of the clipboard into a collection, where the
 * insertion mode decides what a document whose _id the collection holds already does.
 */
public final class ImportJobFactory {

    private ImportJobFactory() {
    }

    public static ExportTask create(ClipboardReader reader, Connection2 connection, String databaseName,
            String collectionName, DocumentInsertionMode insertMode) {
        ConnectionSink sink = new ConnectionSink(new FixedConnectionProvider(connection), databaseName, collectionName,
                null, insertMode, false);
        String text = reader.getText();
        return new ExportTask(new FileImportTask.JsonFileSource("clipboard", () -> text), sink);
    }
}

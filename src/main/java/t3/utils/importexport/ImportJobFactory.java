package t3.utils.importexport;

import java.util.Iterator;
import java.util.List;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.export.ClipboardReader;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.importexport.sink.ConnectionSink;
import t3.utils.importexport.source.CollectionSource;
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
        return new ExportTask(new ClipboardSource(reader.getText()), sink);
    }

    /** The documents of the clipboard text, parsed when the source opens. */
    private static final class ClipboardSource extends CollectionSource {

        private final String text;
        private List<Collection2> documents = List.of();

        ClipboardSource(String text) {
            this.text = text;
        }

        @Override
        public void open() throws Exception {
            documents = FileImportTask.JsonFileSource.parseDocuments(text, getDisplayString());
        }

        @Override
        public long count() {
            return documents.size();
        }

        @Override
        public Iterator<Collection2> records() {
            return documents.iterator();
        }

        @Override
        public void close() {
            documents = List.of();
        }

        @Override
        public String getDisplayString() {
            return "clipboard";
        }
    }
}

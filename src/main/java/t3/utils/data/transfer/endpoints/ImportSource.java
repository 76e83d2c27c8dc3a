package t3.utils.data.transfer.endpoints;

import t3.utils.connman.provider.ConnectionHandle;
import t3.utils.data.importexport.sink.CollectionWriter;
import t3.utils.export.DocumentInsertionMode;

/**
 * The collection that a reschema import writes one source's documents into, with the insertion
 * mode chosen for the import.
 */
public class ImportSource extends CollectionWriter {

    public ImportSource(ConnectionHandle handle, String databaseName, String collectionName,
                        DocumentInsertionMode insertionMode) {
        super(handle, databaseName, collectionName, insertionMode);
    }
}

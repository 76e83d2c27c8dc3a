package t3.utils.data.transfer.endpoints;

import java.util.Arrays;

import t3.utils.connman.provider.ConnectionHandle;
import t3.utils.data.importexport.sink.CollectionWriter;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.NodeContentProvider;

/**
 * The collection that a reschema import writes one source's documents into, with the insertion
 * mode chosen for the import.
 */
public class ImportSource extends CollectionWriter {

    public ImportSource(ConnectionHandle handle, String databaseName, String collectionName,
                        NodeContentProvider insertionMode) {
        super(handle, databaseName, collectionName, toDocumentInsertionMode(insertionMode));
    }

    /**
     * The modes share their names; one the writer does not know stops at a clashing _id.
     */
    private static DocumentInsertionMode toDocumentInsertionMode(NodeContentProvider mode) {
        return Arrays.stream(DocumentInsertionMode.values())
                .filter(m -> m.name().equals(mode.name()))
                .findFirst()
                .orElse(DocumentInsertionMode.ABORT);
    }
}

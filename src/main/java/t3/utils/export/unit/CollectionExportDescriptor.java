/*
 * Describes an export whose target is a database collection rather than a file. It holds the
 * document insertion mode and builds a CollectionWriter sink from the target collection's
 * connection. It also adds that mode to the saved map form, which fromMap reads back by enum name,
 * so both must keep the key "documentInsertionMode".
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTaskBuilder;
import t3.features.KerberosLinkListener;
import t3.utils.connman.provider.AuthCredentials;
import t3.utils.connman.provider.ConnectionFactory;
import t3.utils.data.importexport.sink.CollectionWriter;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.model.ExportSource;
import t3.utils.export.ExportFormat;

public class CollectionExportDescriptor extends ExportDescriptor {

    /**
     * Descriptors built with the no-argument constructor start by overwriting existing documents.
     */
    private DocumentInsertionMode documentInsertionMode = DocumentInsertionMode.OVERWRITE_EXISTING;

    public CollectionExportDescriptor() {
        super(ExportFormat.COLLECTION);
    }

    public CollectionExportDescriptor(UUID id, ExportDataSource source, ExportSource target, boolean incrementalExecution,
                                      String pyloFieldName,
                                      DocumentInsertionMode documentInsertionMode,
                                      boolean dataMaskingEnabled) {
        super(id, source, target, incrementalExecution, pyloFieldName, ExportFormat.COLLECTION, dataMaskingEnabled);
        this.documentInsertionMode = documentInsertionMode;
    }

    public DocumentInsertionMode getDocumentInsertionMode() {
        return documentInsertionMode;
    }

    public void setDocumentInsertionMode(DocumentInsertionMode documentInsertionMode) {
        this.documentInsertionMode = documentInsertionMode;
    }

    /**
     * Opens a connection to the target collection with the given credentials and wraps the writer
     * in a data-masking task. Masking rules are included only when a masking model with a filter
     * source exists, isKerberosEnabled is true and masking is on for this unit; otherwise an empty
     * rule list is passed.
     */
    public Sink createSink(AuthCredentials authCredentials) {
        List outputFilters = new ArrayList<>();
        if (dataMaskingUnit != null && dataMaskingUnit.getFilterSource() != null && KerberosLinkListener.isKerberosEnabled() &&
                isDataMaskingEnabled()) {
            outputFilters = dataMaskingUnit.getFilterSource().getRules();
        }
        // The target must be a collection target here, since its collection supplies the
        // connection, database and selection names.
        var collection = getTarget().getCollection();
        var conn = ConnectionFactory.create(collection.getConnection(), authCredentials);
        final CollectionWriter outputTarget = new CollectionWriter(conn, collection.getDatabaseName(),
                collection.getSelectionName(), documentInsertionMode);
        return DataMaskingTaskBuilder.create(outputTarget, outputFilters, null)
                .build()
                .toSink();
    }

    @Override
    public String getFileExtension() {
        // Nothing is written to a file, so there is no extension.
        return null;
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The mode is stored by its enum name, so it must be non-null when saving.
        map.put("documentInsertionMode", this.documentInsertionMode.name());
        return map;
    }

    public static CollectionExportDescriptor fromMap(UUID id, ExportDataSource source, ExportSource target,
                                                     boolean isIncrementalExecutionEnabled,
                                                     String pyloFieldName, Map map, boolean dataMaskingEnabled) {

        // valueOf throws if the saved name is missing or is not a DocumentInsertionMode constant,
        // so the map is expected to come from toMap.
        return new CollectionExportDescriptor(id, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                DocumentInsertionMode.valueOf((String)map.get("documentInsertionMode")), dataMaskingEnabled);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CollectionExportDescriptor that = (CollectionExportDescriptor) o;
        // Equality adds the insertion mode to the base comparison of source, target and format.
        return documentInsertionMode == that.documentInsertionMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), documentInsertionMode);
    }
}

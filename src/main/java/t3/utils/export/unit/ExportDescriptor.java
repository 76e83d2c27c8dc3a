/*
 * Base for all export units. It holds an export's source, target, format, incremental-run settings
 * and a data-masking model, and it turns them into sinks, previews and a saved map form. The full
 * constructor and setSource each rebuild the masking model from the source's connection, database
 * and collection. toMap and the static fromMap form a round trip checked against VERSION, with
 * fromMap choosing the subclass by format. Listeners hear of id changes, and path consumers
 * receive each resolved output path.
 */
package t3.utils.export.unit;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.DataMaskingSupport;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TableNode;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.features.KerberosLinkListener;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import t3.utils.connman.provider.ConnectionHandle;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.data.importexport.PathResolver;
import t3.utils.data.importexport.cursor.RecordCursor;
import t3.utils.data.importexport.unit.ExportUnit;
import t3.utils.data.importexport.unit.ExportUnitListener;
import t3.utils.data.importexport.unit.OutputTargetRegistry;
import t3.utils.export.ExportSettings;
import t3.utils.export.core.AbstractExportSource;
import t3.utils.export.core.ExportContext;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.ExportSourceType;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.model.ExportSource;
import t3.utils.export.ExportFormat;
import t3.utils.sqlexport.model.ColumnDef;

public abstract class ExportDescriptor implements ExportUnit {

    /**
     * When a saved map's version differs from this value, fromMap keeps only its source, target,
     * format and subclass data; the id is regenerated and the flags are reset.
     */
    private static final int VERSION = 1;

    private UUID id;
    private ExportDataSource source;
    private ExportSource target;
    private ScanConfig settings = new ScanConfig();
    private boolean incrementalExecution = false;
    private String pyloFieldName;
    private List<ExportUnitListener> listeners = new LinkedList<>();
    protected ExportFormat format;
    /**
     * Masking rules scoped to the source's database and collection; the format-only constructor
     * leaves this null until setSource is called.
     */
    protected DataMaskingModel dataMaskingUnit;
    private List<Consumer<String>> pathConsumers = new ArrayList<>();
    private boolean dataMaskingEnabled = false;

    /**
     * Gets a fresh random id; source, target and masking model stay unset until their setters are
     * called.
     */
    public ExportDescriptor(ExportFormat format) {
        this.id = UUID.randomUUID();
        this.format = format;
    }

    protected ExportDescriptor(UUID id, ExportDataSource source, ExportSource target, boolean incrementalExecution,
                               String pyloFieldName, ExportFormat format, boolean dataMaskingEnabled) {
        this.id = id;
        this.source = source;
        this.target = target;
        this.incrementalExecution = incrementalExecution;
        this.pyloFieldName = pyloFieldName;
        this.format = format;
        this.dataMaskingEnabled = dataMaskingEnabled;

        // The masking model gets its own random id and the source's connection id, so the source
        // must be non-null here.
        var unit = new DataMaskingUnit(UUID.randomUUID());
        unit.setConnectionId(source.getConnectionId());
        dataMaskingUnit = DataMaskingModel.create(unit, source.getDatabaseName(), source.getCollectionName());
    }

    /**
     * Returns connection ids: the source's only when it is a SerializableExportSource, and the
     * target collection's only when the target is a collection. The target must be non-null.
     */
    public List getFeatureIds() {
        List ids = new ArrayList<>();
        if (this.source instanceof SerializableExportSource) {
            ids.add(this.source.getConnectionId());
        }
        if (this.target.isCollection()) {
            ids.add(this.target.getCollection().getConnectionId());
        }
        return ids;
    }

    /**
     * Listeners are told only after the field has changed, with the old id first and the new one
     * second.
     */
    public void regenerateId() {
        var oldId = id;
        this.id = UUID.randomUUID();
        notifyIdChanged(oldId, this.id);
    }

    @Override
    public UUID getId() {
        return id;
    }

    public boolean isDataMaskingEnabled() {
        return dataMaskingEnabled;
    }

    public void setDataMaskingEnabled(boolean dataMaskingEnabled) {
        this.dataMaskingEnabled = dataMaskingEnabled;
    }

    /**
     * Masking stays off whenever DataMaskingSupport does not support the current source, whatever
     * value is requested.
     */
    public void setDataMaskingIfAllowed(boolean enabled) {
        this.setDataMaskingEnabled(DataMaskingSupport.isSupported(this.getSource())
                && enabled);
    }

    @Override
    public boolean isIncrementalExecution() {
        return incrementalExecution;
    }

    @Override
    public void setIncrementalExecution(boolean incrementalExecution) {
        this.incrementalExecution = incrementalExecution;
    }

    @Override
    public String getPyloFieldName() {
        return pyloFieldName;
    }

    @Override
    public void setPyloFieldName(String pyloFieldName) {
        this.pyloFieldName = pyloFieldName;
    }

    @Override
    public void addListener(ExportUnitListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ExportUnitListener listener) {
        listeners.remove(listener);
    }

    private void notifyIdChanged(UUID previousId, UUID newId) {
        listeners.forEach(listener -> listener.handleUnitIdChanged(previousId, newId));
    }

    public ExportDataSource getSource() {
        return source;
    }

    /**
     * Replacing the source discards the current masking model and any filters it held, and builds
     * a new one for the new source's database and collection.
     */
    public void setSource(ExportDataSource source) {
        this.source = source;

        final var dmUnit = new DataMaskingUnit(UUID.randomUUID());
        dmUnit.setConnectionId(source.getConnectionId());
        this.dataMaskingUnit = DataMaskingModel.create(dmUnit, this.source.getDatabaseName(), this.source.getCollectionName());
    }

    public ExportSource getTarget() {
        return target;
    }

    public void setTarget(ExportSource target) {
        this.target = target;
    }

    public ExportFormat getFormat() {
        return format;
    }

    public abstract String getFileExtension();

    /**
     * Whether a masked export of this unit reads its sources through the table view; only the flat
     * formats, whose columns the masking table describes, do.
     */
    public boolean usesTableView() {
        return format == ExportFormat.CSV || format == ExportFormat.SQL;
    }

    /**
     * Here the source decides whether output goes to a file; subclasses may override this.
     */
    public boolean isFileOutput() {
        return source.isFileBased();
    }

    public Document toDocument() {
        Document document = new Document();
        document.append("sourceType", source.getSourceType());
        document.append("target", target.getType());
        document.append("exportFormat", format.getDescriptionTitle());
        document.append("unitSpecificDetails", getUnitSpecificDetails());
        return document;
    }

    protected abstract Document getUnitSpecificDetails();

    public boolean isSourceValid() {
        return source.isValid();
    }

    public boolean isTargetValid() {
        // A missing target counts as valid; otherwise validity is the target's tracked flag.
        if (target == null) {
            return true;
        }
        return target.isTracked();
    }

    /**
     * pyloFieldName is written only when non-empty, and target and format only when set.
     * "invalidPath" holds the target's message when the target is not tracked, so that fromMap can
     * restore that state.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("id", id);
        map.put("source", source.toMap());
        if (!Strings.isNullOrEmpty(pyloFieldName)) {
            map.put("pyloFieldName", pyloFieldName);
        }
        map.put("isIncrementalExecutionEnabled", incrementalExecution);
        if (target != null) {
            map.put("target", target.toMap());
        }
        if (format != null) {
            map.put("format", format.name());
        }
        if (dataMaskingUnit != null) {
            map.put("dmUnit", dataMaskingUnit.toMap());
        }
        if (target != null && !target.isTracked()) {
            map.put("invalidPath", target.getMessage());
        }
        map.put("isDataMaskingEnabled", dataMaskingEnabled);
        return map;
    }

    public static ExportDescriptor fromMap(Map map) {
        UUID id;
        boolean isIncrementalExecutionEnabled = false;
        String pyloFieldName;
        boolean isDataMaskingEnabled = false;
        // If the version is absent or different, the id is new and random, pyloFieldName is null
        // and both flags stay false; only maps of the current version keep their saved id and
        // flags.
        if (!map.containsKey("version") || (int) map.get("version") != VERSION) {
            id = UUID.randomUUID();
            pyloFieldName = null;
        } else {
            // An id key that maps to null also gets a fresh random id.
            if (map.containsKey("id")) {
                id = (UUID) map.get("id");
                if (id == null) {
                    id = UUID.randomUUID();
                }
            } else {
                id = UUID.randomUUID();
            }
            if (map.containsKey("isIncrementalExecutionEnabled")) {
                isIncrementalExecutionEnabled = (boolean) map.get("isIncrementalExecutionEnabled");
            }
            if (map.containsKey("pyloFieldName")) {
                pyloFieldName = (String) map.get("pyloFieldName");
            } else {
                pyloFieldName = null;
            }
            if (map.containsKey("isDataMaskingEnabled")) {
                isDataMaskingEnabled = (boolean) map.get("isDataMaskingEnabled");
            }
        }

        // Source and target are read for every version, and a missing "source" map throws here.
        // Non-saveable source types are rebuilt by AbstractExportSource.createSource, and all
        // others by SerializableExportSource.fromMap.
        Map sourceMap = (Map) map.get("source");
        ExportSourceType sourceType = ExportSourceType.valueOf((String) sourceMap.get("type"));
        ExportDataSource source;
        if (sourceType.isNotSaveable()) {
            source = AbstractExportSource.createSource(sourceType, sourceMap);
        } else {
            source = SerializableExportSource.fromMap(sourceType, sourceMap);
        }
        Map targetMap = (Map) map.get("target");
        ExportSource target = ExportSource.fromMap(targetMap);
        ExportFormat format = ExportFormat.valueOf((String) map.get("format"));
        ExportDescriptor descriptor;
        // Each format is handed to its subclass reader. MONGODUMP ignores the incremental,
        // pyloFieldName and masking values read above, and a format without a case throws
        // IllegalStateException.
        switch (format) {
            case SQL:
                descriptor = SqlExportDescriptor.fromMap(
                        id,
                        source,
                        target,
                        isIncrementalExecutionEnabled,
                        pyloFieldName,
                        map,
                        isDataMaskingEnabled
                );
                break;
            case CSV:
                descriptor = CsvExportDescriptor.fromMap(id, source, target, isIncrementalExecutionEnabled, pyloFieldName, map,
                        isDataMaskingEnabled);
                break;
            case MONGODUMP:
                descriptor = MongoDumpExportDescriptor.create(
                        id,
                        source,
                        target,
                        map
                );
                break;
            case COLLECTION:
                descriptor = CollectionExportDescriptor.fromMap(
                        id,
                        source,
                        target,
                        isIncrementalExecutionEnabled,
                        pyloFieldName,
                        map,
                        isDataMaskingEnabled);
                break;
            case JSON:
                descriptor = JsonExportDescriptor.fromMap(id, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                        map, isDataMaskingEnabled);
                break;
            default:
                throw new IllegalStateException();
        }
        // Restores the untracked state and message that toMap recorded for the target.
        String invalidPath = (String) map.get("invalidPath");
        if (invalidPath != null) {
            descriptor.getTarget().setTracked(false);
            descriptor.getTarget().setMessage(invalidPath);
        }
        // A saved masking model replaces the one the constructor built; it keeps its saved id but
        // takes the connection id of the source just read.
        Object dmUnitAsObj = map.get("dmUnit");
        if (dmUnitAsObj != null) {
            Map dmUnitAsMap = (Map) dmUnitAsObj;
            DataMaskingUnit dmUnit = new DataMaskingUnit((UUID)dmUnitAsMap.get("id"));
            dmUnit.setConnectionId(source.getConnectionId());
            descriptor.dataMaskingUnit = DataMaskingModel.fromMap(dmUnit, dmUnitAsMap);
        }
        return descriptor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportDescriptor that = (ExportDescriptor) o;
        // Only source, target and format are compared, so two units that differ only in id, flags
        // or masking settings are equal and share a hash code.
        return
                Objects.equals(source, that.source) &&
                Objects.equals(target, that.target) &&
                format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                source,
                target,
                format
        );
    }

    public boolean isSourceSupported(){
        return this.source.isReadOnly();
    }

    public String getDisplayName() {
        // Each side is cut to 75 characters by TextUtils.truncate, and a null source or target is
        // shown as "unspecified".
        String sourcePath = getSource() == null ? "unspecified" : getSource().getPathString();
        String targetPath = getTarget() == null ? "unspecified" : getTarget().describe();
        return TextUtils.truncate(sourcePath, 75) + " → " + TextUtils.truncate(targetPath, 75);
    }

    /**
     * Collects the app features of the source and the format and skips nulls, so the set holds at
     * most two entries.
     */
    public Set getAppFeatures() {
        Set set = new HashSet<>();
        if (source.getAppFeature() != null) {
            set.add(source.getAppFeature());
        }
        if (format.getAppFeature() != null) {
            set.add(format.getAppFeature());
        }
        return set;
    }

    /**
     * Opens the source's cursors in turn through a context bound to the given connection and to
     * this unit's output target, and returns up to five records. Any exception is logged and
     * yields an empty list rather than the records read so far.
     */
    public List previewRecords(Connection2 conn, ExportSettings opts) {
        List previewRecordsList = new ArrayList<>();
        try {
            var context = ExportContext.of(
                    new FixedConnectionProvider(conn),
                    opts.queryOptions,
                    opts.outputOptions,
                    this.incrementalExecution,
                    this.pyloFieldName,
                    OutputTargetRegistry.getInstance().forId(this.id)
            );
            var cursors = this.source.openCursors(context);
            var cursorIter = cursors.iterator();
            boolean earlyExit = false;
            // at most five records are collected for the preview
            while (!earlyExit && cursorIter.hasNext()) {
                var cursor = (RecordCursor) cursorIter.next();
                cursor.open();
                var iter = cursor.records();
                while (!earlyExit && iter.hasNext()) {
                    previewRecordsList.add(iter.next());
                    earlyExit = previewRecordsList.size() >= 5;
                }
                // Each opened cursor is closed after reading, including the one in which the limit
                // was reached.
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e, "Failed to generate preview: ");
            return Collections.emptyList();
        }
        return previewRecordsList;
    }

    /**
     * Builds the export context and lets the source create the sinks. The Kerberos flag is on only
     * when Kerberos is enabled, requested by the caller and available; the masking flag comes from
     * the caller, not from this unit's own setting.
     */
    public List generateExport(ConnectionHandle connection, ExportSettings opts, boolean kerberosExport,
                               boolean dataMaskingEnabled) throws Exception {
        var context = ExportContext.of(
                connection,
                opts.queryOptions,
                opts.outputOptions,
                KerberosLinkListener.isKerberosEnabled()
                        && kerberosExport
                        && KerberosLinkListener.isKerberosAvailable(),
                dataMaskingEnabled,
                incrementalExecution,
                pyloFieldName,
                OutputTargetRegistry.getInstance().forId(id)
        );

        return this.source.createSinks(context);
    }

    public ScanConfig getSettings() {
        return settings;
    }

    public void setSettings(ScanConfig settings) {
        this.settings = settings;
    }

    public DataMaskingModel getDataMaskingUnit() {
        return this.dataMaskingUnit;
    }

    public void addDataMaskingFilter(ColumnDef column) {
        // Needs a masking model, which the format-only constructor does not create until setSource
        // is called.
        this.dataMaskingUnit.addFilter(new TableNode(column));
    }

    public void addPathConsumer(final Consumer consumer) {
        this.pathConsumers.add(consumer);
    }

    /**
     * Resolves the path through PathResolver and hands the resolved path, as a string, to every
     * registered path consumer before returning it.
     */
    public Path resolveOutputPath(final Path outputPath) {
        final Path resolved = PathResolver.resolve(outputPath);
        notifyPathConsumers(resolved);
        return resolved;
    }

    /**
     * Creates the folder that the per-source files of this unit are written into, with its
     * parents.
     */
    public void prepareDirectory(final Path directory) {
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the export folder " + directory, e);
        }
    }

    public void notifyPathConsumers(final Path path){
        this.pathConsumers.forEach(consumer -> consumer.accept(path.toString()));
    }
}

/*
 * Describes an export done by running mongodump. buildExecution assembles the tool's options from
 * the source's database, collection and query, the resolved output location, the dump mode and any
 * extra options, then returns a BackupExporter holding them. The dump mode chooses between a BSON
 * folder and a single archive, and it sets the file extension, the output type and whether the
 * output counts as a file. Extra options are kept as map keys, and only their names are saved, so
 * toMap and create carry option names but not values.
 */
package t3.utils.export.unit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.c.ToolProvider;
import t3.mongotools.ClientFactory;
import t3.mongotools.DumpOption;
import app.utils.TextUtils;
import t3.utils.data.importexport.QueryContext;
import t3.utils.data.importexport.sink.BackupExporter;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.DumpOutputFormat;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.model.ExportSource;
import t3.utils.export.ExportFormat;

public class MongoDumpExportDescriptor extends ExportDescriptor {

    private DumpOutputFormat dumpMode;
    private Map otherOptions;

    /**
     * New descriptors default to a BSON folder dump with the GZIP option set.
     */
    public MongoDumpExportDescriptor() {
        super(ExportFormat.MONGODUMP);
        otherOptions = new HashMap();

        setDumpMode(DumpOutputFormat.BSON_FOLDER);
        addOtherOption(DumpOption.GZIP);
    }

    public MongoDumpExportDescriptor(UUID id, ExportDataSource source, ExportSource target, DumpOutputFormat dumpMode,
                                     Map otherOptions) {
        // Dump exports fix incremental runs, pyloFieldName and masking to false, null and false.
        super(id, source, target, false, null, ExportFormat.MONGODUMP, false);
        this.dumpMode = dumpMode;
        this.otherOptions = otherOptions;
    }

    public BackupExporter buildExecution(ToolProvider ctx, QueryContext queryContext) throws Exception {
        // The source must be a SerializableExportSource, or the cast throws.
        var source = (SerializableExportSource) getSource();
        var connection = source.getConnection();

        var clientFactory = ClientFactory.create(connection, ctx);
        var options = buildOptions(source, clientFactory);
        // The target container is resolved to a path and then passed through resolveOutputPath, so
        // path consumers are told of it.
        Path outputPath = queryContext.resolvePath((DocsTableViewStateConverter) getTarget().getContainer());
        outputPath = resolveOutputPath(outputPath);
        // BSON_FOLDER writes to a directory given by the OUT option; every other mode writes one
        // archive through ARCHIVE.
        DumpOption dumpOption = dumpMode == DumpOutputFormat.BSON_FOLDER ? DumpOption.OUT : DumpOption.ARCHIVE;
        options.addOption(clientFactory.createOption(dumpOption, outputPath.toString()));
        // The parent directory is created before the tool runs, so the output path must have a
        // parent. Extra options are then added, each with its stored value.
        outputPath.getParent().toFile().mkdirs();
        ((Map<?, ?>) getOtherOptions()).entrySet().stream()
                .map(option -> clientFactory.createOption((DumpOption) ((Map.Entry) option).getKey(),
                        (String) ((Map.Entry) option).getValue()))
                .forEach(options::addOption);
        return new BackupExporter(clientFactory, connection, options);
    }

    /**
     * Adds database, collection and query options only for values that are non-null on the source.
     */
    private static ExportOptions buildOptions(SerializableExportSource source, ClientFactory clientFactory) throws Exception {
        ExportOptions options = new ExportOptions();

        String databaseName = source.getDatabaseName();
        if (databaseName != null) {
            options.addOption(clientFactory.createOption(DumpOption.DATABASE, databaseName));
        }

        String collectionName = source.getCollectionName();
        if (collectionName != null) {
            options.addOption(clientFactory.createOption(DumpOption.COLLECTION, collectionName));
        }

        String query = source.getQuery();
        if (query != null) {
            File tmpFile = null;
            // The query is passed only through a temporary JSON file, and only when the client
            // supports the query-file flag; otherwise no query option is added.
            if (clientFactory.hasFlag(DumpOption.QUERY_FILE.getFlag())) {
                try {
                    tmpFile = TextUtils.createTempFile(query, "mongodump_query_", ".json");
                    // The file is removed when the JVM exits, which is after the tool has had the
                    // chance to read it.
                    tmpFile.deleteOnExit();
                } catch (Exception ex) {
                    // On failure, a file that was already created is deleted, and a failed delete
                    // is only logged.
                    try {
                        if (tmpFile != null) {
                            Files.delete(tmpFile.toPath());

                            Logger.debug("Deleted temporary {0}: {1}", DumpOption.QUERY_FILE.getFlag(), tmpFile);
                        }
                    } catch (Exception ignore) {
                        Logger.warn(ignore, "Failed to delete temporary {0}: {1}", DumpOption.QUERY_FILE.getFlag(), tmpFile);
                    }
                }
            }
            if (tmpFile != null) {
                options.addOption(clientFactory.createOption(DumpOption.QUERY_FILE, tmpFile.getAbsolutePath()));
            }
        }

        return options;
    }

    @Override
    public String getFileExtension() {
        // Only archives get an extension; a folder dump returns an empty string.
        return dumpMode == DumpOutputFormat.BSON_ARCHIVE ? ".agz" : "";
    }

    public DumpOutputFormat getDumpMode() {
        return dumpMode;
    }

    public void setDumpMode(DumpOutputFormat dumpMode) {
        this.dumpMode = dumpMode;
    }

    /** The format that the dump writes: a BSON folder or a BSON archive. */
    public ExportFormat getOutputType() {
        return dumpMode == DumpOutputFormat.BSON_ARCHIVE ? ExportFormat.BSON_ARCHIVE : ExportFormat.MONGODUMP;
    }

    @Override
    public boolean isFileOutput() {
        // A folder dump counts as directory output and any other mode as file output, overriding
        // the source-based default.
        return dumpMode != DumpOutputFormat.BSON_FOLDER;
    }

    public Map getOtherOptions() {
        return otherOptions;
    }

    public void addOtherOption(DumpOption dumpOption) {
        // Options are stored as keys with a null value, so adding the same option twice keeps a
        // single entry.
        this.otherOptions.put(dumpOption, null);
    }

    public void removeOtherOption(DumpOption dumpOption) {
        this.otherOptions.remove(dumpOption);
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The dump mode is saved under "exportFormat", while the base "format" entry stays
        // MONGODUMP.
        map.put("exportFormat", dumpMode.name());
        // Only option names are saved; any values in the map are dropped.
        map.put("otherOptions", (List) ((Map<DumpOption, Object>) getOtherOptions()).keySet().stream()
                .map(Enum::name)
                .collect(Collectors.toList()));
        return map;
    }

    public static MongoDumpExportDescriptor create(UUID id, ExportDataSource source, ExportSource target, Map map) {
        DumpOutputFormat dumpMode = DumpOutputFormat.valueOf((String) map.get("exportFormat"));
        Map otherOptions = new HashMap();
        // The "otherOptions" list must be present and each name must be a DumpOption constant, or
        // this throws.
        for (String option : (List<String>) map.get("otherOptions")) {
            otherOptions.put(DumpOption.valueOf(option), null);
        }
        return new MongoDumpExportDescriptor(id, source, target, dumpMode, otherOptions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MongoDumpExportDescriptor that = (MongoDumpExportDescriptor) o;
        // Equality adds the dump mode and the extra options to the base comparison.
        return dumpMode == that.dumpMode &&
                Objects.equals(otherOptions, that.otherOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dumpMode, otherOptions);
    }
}

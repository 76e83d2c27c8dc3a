/*
 * Holds one script job unit: its id, the export data source it reads, the script text, an output
 * target and its path, an optional unit number and listeners. The source drives the derived
 * sourceId and hierarchy path, which the constructors and setSource refresh together. toMap writes
 * a version 2 map with a string id and nested source and target maps. fromMap reads that form and
 * also version 1 maps that hold a UUID and a source object directly. export resolves an output
 * path and passes it to every listener.
 */
package t3.eldanex.gui.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.ExportSourceType;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.importexport.files.OutputFiles;

public class ScriptUnit {

    UUID unitId;
    /**
     * Connection id of the source, copied at construction and by setSource. setSourceId can make
     * it differ from the source until the next setSource.
     */
    UUID sourceId;
    String script;
    String targetFilePath;
    HierarchyPath hierarchy;
    ExportDataSource source;
    ScriptTarget target;

    /**
     * Consumers added by addListener; notifyListeners passes each of them the output path as a
     * String, so they must accept one.
     */
    private List listeners = new ArrayList();
    /**
     * May be null: create leaves it unset, and toMap stores the null as it is.
     */
    private Integer unitNumber;

    /**
     * Used by fromMap. The source must be non-null, since its connection id is read straight away.
     */
    private ScriptUnit(UUID id, String script, String targetFilePath, ExportDataSource source, Integer number, ScriptTarget scriptTarget) {
        this.unitId = id;
        this.sourceId = source.getConnectionId();
        this.script = script;
        this.targetFilePath = targetFilePath;
        this.source = source;
        this.unitNumber = number;
        this.target = scriptTarget;
        this.setHierarchy(new HierarchyPath(source));
    }

    /**
     * Leaves script, target file path, target and unit number null for the caller to fill in.
     */
    private ScriptUnit(UUID id, ExportDataSource source) {
        this.unitId = id;
        this.sourceId = source.getConnectionId();
        this.source = source;
        this.setHierarchy(new HierarchyPath(source));
    }

    public static ScriptUnit create(UUID id, ExportDataSource exportSource) {
        // A null id gets a random one, so callers pass null for a new unit or an existing id to
        // keep it.
        return new ScriptUnit(null != id ? id : UUID.randomUUID(), exportSource);
    }

    public UUID getUnitId() {
        return unitId;
    }

    public void setHierarchy(HierarchyPath hierarchy) {
        this.hierarchy = hierarchy;
    }

    public Integer getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(Integer unitNumber) {
        this.unitNumber = unitNumber;
    }

    public HierarchyPath getHierarchy() {
        return hierarchy;
    }

    public UUID getSourceId() {
        return sourceId;
    }

    public void setSourceId(UUID sourceId) {
        this.sourceId = sourceId;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public ExportDataSource getSource() {
        return source;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
    }

    public void setSource(ExportDataSource source) {
        this.source = source;
        // sourceId and hierarchy are rebuilt from the new source, so all three stay consistent.
        this.sourceId = source.getConnectionId();
        this.setHierarchy(new HierarchyPath(source));
    }

    public boolean hasValidSource() {
        return null != source && source.isValid();
    }

    public ScriptTarget getTarget() {
        return target;
    }

    public void setTarget(ScriptTarget target) {
        this.target = target;
        // The target's description also becomes targetFilePath, so target must be non-null, and
        // the two fields agree after this call.
        this.targetFilePath = target.getDescription();
    }

    public String getDescription() {
        // Looks the connection up by sourceId on each call, and the stored item must be a
        // MongoConnectionInfo. A missing connection shows a placeholder, but the target must
        // already be set.
        final MongoConnectionInfo connection =
                (MongoConnectionInfo) ConnectionManager.getInstance().getItem(getSourceId());
        StringBuilder builder = new StringBuilder();
        builder.append("IntelliShell Script").append("\n\n");
        builder.append("Source connection (MongoDB):\n\t")
                .append(connection != null ? connection.getDisplayString() : "<Connection not found>");
        builder.append("\nTarget File path: ").append(this.getTarget().getDescription());
        return builder.toString();
    }

    public String getFileExtension() {
        return ".txt";
    }

    public void regenerateId() {
        this.unitId = UUID.randomUUID();
    }

    public void addListener(Consumer listener) {
        this.listeners.add(listener);
    }

    public Path export(Path outputDir) {
        // The resolved path is reported to the listeners before it is returned, and the listeners
        // run synchronously on the calling thread.
        final Path outputFile = OutputFiles.resolvePath(outputDir);
        notifyListeners(outputFile);
        return outputFile;
    }

    public void notifyListeners(Path outputFile) {
        listeners.forEach(listener -> ((Consumer)listener).accept(outputFile.toString()));
    }

    /**
     * Source and target are nested as their own maps; unitId, source and target must be non-null here.
     */
    public Map toMap() {
        Map result = new HashMap();
        result.put("version", 2);
        result.put("unitId", unitId.toString());
        result.put("script", script);
        result.put("targetFilePath", targetFilePath);
        result.put("source", source.toMap());
        result.put("unitNumber", unitNumber);
        result.put("intelliShellScriptTarget", target.toMap());
        return result;
    }

    public static ScriptUnit fromMap(Map map) {
        UUID unitId;
        // A version above 1 stores the id as a string; a missing version or version 1 means the
        // map holds a UUID object.
        unitId = null != map.get("version") && (int) map.get("version") > 1
                ? UUID.fromString((String) map.get("unitId"))
                : (UUID) map.get("unitId");
        String script = (String) map.get("script");
        String targetFilePath = (String) map.get("targetFilePath");
        ExportDataSource source;

        // Version 2 sources are rebuilt from their own map, using the enum name stored under
        // "type"; older maps hold the source object itself.
        if (null != map.get("version") && (int) map.get("version") > 1) {
            final Map sourceMap = (Map) map.get("source");
            source = SerializableExportSource.fromMap(ExportSourceType.valueOf((String) sourceMap.get("type")), sourceMap);
        } else {
            source = (ExportDataSource) map.get("source");
        }

        Integer unitNumber = (Integer) map.get("unitNumber");
        ScriptTarget target = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));

        // sourceId and the hierarchy path are not read from the map; the constructor derives them
        // from the source again.
        return new ScriptUnit(unitId, script, targetFilePath, source, unitNumber, target);
    }
}

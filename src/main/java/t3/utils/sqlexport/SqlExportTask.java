package t3.utils.sqlexport;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import t3.utils.sqlexport.mongomappings.SqlMapping;

/**
 * A migration of one MongoDB collection to SQL as the user sets it up: the source collection, the
 * mapping, the target database or file and the export options. Listeners are told which setting
 * changed.
 */
public class SqlExportTask {

    private final List<Consumer<TaskProperty>> listeners = new CopyOnWriteArrayList<>();
    private final ExportOptions options = new ExportOptions();
    private final String sourceDatabase;
    private final String sourceCollection;
    private SqlMapping mapping;
    private String presetName;
    private String targetDatabase;
    private String targetFilePath;

    public SqlExportTask(String sourceDatabase, String sourceCollection) {
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
    }

    public void addListener(Consumer<TaskProperty> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<TaskProperty> listener) {
        listeners.remove(listener);
    }

    private void fire(TaskProperty property) {
        for (Consumer<TaskProperty> listener : listeners) {
            listener.accept(property);
        }
    }

    public ExportOptions getOptions() {
        return options;
    }

    public SqlMapping getMapping() {
        return mapping;
    }

    public void setMapping(SqlMapping mapping) {
        this.mapping = mapping;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public boolean isUsingPreset() {
        return options.getPresetId() != null;
    }

    public String getPresetId() {
        return options.getPresetId();
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPreset(String presetId, String presetName) {
        this.presetName = presetName;
        options.setPresetId(presetId);
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        if (!Objects.equals(this.targetDatabase, targetDatabase)) {
            this.targetDatabase = targetDatabase;
            fire(TaskProperty.TargetDatabase);
        }
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(String targetFilePath) {
        if (!Objects.equals(this.targetFilePath, targetFilePath)) {
            this.targetFilePath = targetFilePath;
            fire(TaskProperty.TargetFilePath);
        }
    }
}

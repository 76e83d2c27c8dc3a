package t3.utils.sqlexport;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import t3.veltavio.SqlFormat;

/**
 * The options of a SQL export: whether it writes to a SQL server or to a file, the target
 * connection or directory, the SQL format and the preset. Listeners are told which option changed.
 */
public class ExportOptions {

    private final List<Consumer<OptionProperty>> listeners = new CopyOnWriteArrayList<>();
    private boolean exportToServer;
    private String targetConnectionId;
    private String targetDirectory;
    private SqlFormat sqlFormat = SqlFormat.MYSQL;
    private String presetId;
    private String namingConvention;
    private boolean optionsVisible = true;

    public void addListener(Consumer<OptionProperty> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<OptionProperty> listener) {
        listeners.remove(listener);
    }

    private void fire(OptionProperty property) {
        for (Consumer<OptionProperty> listener : listeners) {
            listener.accept(property);
        }
    }

    public boolean isExportToServer() {
        return exportToServer;
    }

    public void setExportToServer(boolean exportToServer) {
        if (this.exportToServer != exportToServer) {
            this.exportToServer = exportToServer;
            fire(OptionProperty.ExportToServer);
        }
    }

    public String getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(String targetConnectionId) {
        if (!Objects.equals(this.targetConnectionId, targetConnectionId)) {
            this.targetConnectionId = targetConnectionId;
            fire(OptionProperty.TargetConnectionId);
        }
    }

    public String getTargetDirectory() {
        return targetDirectory;
    }

    public void setTargetDirectory(String targetDirectory) {
        if (!Objects.equals(this.targetDirectory, targetDirectory)) {
            this.targetDirectory = targetDirectory;
            fire(OptionProperty.TargetDirectoryPath);
        }
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    public void setSqlFormat(SqlFormat sqlFormat) {
        if (this.sqlFormat != sqlFormat) {
            this.sqlFormat = sqlFormat;
            fire(OptionProperty.TargetSqlFormat);
        }
    }

    public String getPresetId() {
        return presetId;
    }

    public void setPresetId(String presetId) {
        if (!Objects.equals(this.presetId, presetId)) {
            this.presetId = presetId;
            fire(OptionProperty.PresetId);
        }
    }

    public String getNamingConvention() {
        return namingConvention;
    }

    public void setNamingConvention(String namingConvention) {
        this.namingConvention = namingConvention;
    }

    public boolean isOptionsVisible() {
        return optionsVisible;
    }

    public void setOptionsVisible(boolean optionsVisible) {
        this.optionsVisible = optionsVisible;
    }
}

package t3.utils.migration;

import t3.utils.export.ExportFormat;

/**
 * A field of the migration mapping tree: the format its values are written in, and whether it is
 * highlighted, as a field that the current search matches.
 */
public class DataItem {

    private ExportFormat exportFormat;
    private boolean highlighted;

    public DataItem(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}

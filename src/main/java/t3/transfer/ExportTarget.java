package t3.transfer;

import t3.utils.export.ContentPiece;
import t3.utils.export.ExportSettings;

/**
 * What an export session is opened for: the content it exports and the settings it starts with.
 */
public class ExportTarget {

    private final ContentPiece source;
    private final ExportSettings options;

    public ExportTarget(ContentPiece source, ExportSettings options) {
        this.source = source;
        this.options = options;
    }

    public ContentPiece getSource() {
        return source;
    }

    public ExportSettings getOptions() {
        return options;
    }
}

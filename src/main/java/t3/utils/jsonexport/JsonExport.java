package t3.utils.jsonexport;

import t3.utils.export.model.ExportSource;

/**
 * A request to export the documents of one source (a collection or a container of collections) to
 * JSON files.
 */
public class JsonExport {

    private final ExportSource source;

    public JsonExport(ExportSource source) {
        this.source = source;
    }

    public ExportSource getSource() {
        return source;
    }
}

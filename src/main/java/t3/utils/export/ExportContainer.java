package t3.utils.export;

import java.util.Map;

/**
 * A place that exported documents go to or come from other than a collection, such as a file or
 * folder; saved with its export as a map.
 */
public abstract class ExportContainer implements DataLocation {

    public abstract String getType();

    /**
     * The container's state as a map whose "type" entry tells fromMap which container to rebuild.
     */
    public abstract Map toMap();

    public static ExportContainer fromMap(Map map) {
        String type = (String) map.get("type");
        if (DocsTableViewStateConverter.TYPE.equals(type))
            return DocsTableViewStateConverter.fromMap(map);

        throw new IllegalArgumentException("Unknown export container type: " + type);
    }
}

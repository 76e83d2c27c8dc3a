package t3.utils.export;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An export container on the file system: the file or folder that an export writes to or an
 * import reads from.
 */
public class DocsTableViewStateConverter extends ExportContainer {

    static final String TYPE = "PATH";

    /**
     * The path as text, so that saved scripts stay readable.
     */
    private final String path;
    /**
     * Whether the path named a folder when the container was made.
     */
    private final boolean directory;

    private DocsTableViewStateConverter(String path, boolean directory) {
        this.path = path;
        this.directory = directory;
    }

    public static DocsTableViewStateConverter fromPath(Path path) {
        return new DocsTableViewStateConverter(path.toString(), Files.isDirectory(path));
    }

    public static DocsTableViewStateConverter fromMap(Map map) {
        return new DocsTableViewStateConverter((String) map.get("path"), Boolean.TRUE.equals(map.get("directory")));
    }

    public Path getPath() {
        return Paths.get(path);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", TYPE);
        map.put("path", path);
        map.put("directory", directory);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(path, ((DocsTableViewStateConverter) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return path;
    }
}

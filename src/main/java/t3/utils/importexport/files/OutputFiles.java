package t3.utils.importexport.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Picks the file that an export writes to, so that an earlier output is never overwritten.
 */
public final class OutputFiles {

    private OutputFiles() {
    }

    /**
     * The path itself where nothing exists there yet, otherwise the first free "name (n).ext"
     * beside it; the parent folders are created.
     */
    public static Path resolvePath(Path path) {
        Path parent = path.toAbsolutePath().getParent();
        try {
            if (parent != null) Files.createDirectories(parent);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!Files.exists(path)) return path;

        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            Path candidate = path.resolveSibling(base + " (" + n + ")" + extension);
            if (!Files.exists(candidate)) return candidate;
        }
    }
}

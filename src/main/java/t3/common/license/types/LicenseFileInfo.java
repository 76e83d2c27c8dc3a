package t3.common.license.types;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

/**
 * What can be told of a licence file without accepting it: whether it can be read at all. A file
 * that is missing, unreadable or empty is invalid and may be removed.
 */
public class LicenseFileInfo {

    private final Path file;

    public LicenseFileInfo(String path) {
        this.file = Path.of(path);
    }

    public boolean isInvalid() {
        try {
            return !Files.isRegularFile(file) || Files.readString(file).isBlank();
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Could not read the licence file {}", file);
            return true;
        }
    }
}

package t3.common.license.storage;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * A storage location that keeps values under key names: it resolves a key's path, writes and
 * deletes the value and finds its file.
 */
public interface ManualDbListener {

    String resolvePath(String keyName);

    void write(String keyName, String value) throws IOException;

    void delete(String keyName) throws IOException;

    /** The file that holds the key's value, empty when there is none. */
    Optional<File> findFile(String keyName);
}

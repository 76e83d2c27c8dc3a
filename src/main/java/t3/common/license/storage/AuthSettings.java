package t3.common.license.storage;

import java.io.File;

/**
 * Finds the file in one storage location under which the state of the given name is kept.
 */
public interface AuthSettings {

    /** The file for the name, or null when this location cannot be determined here. */
    File locate(String name);
}

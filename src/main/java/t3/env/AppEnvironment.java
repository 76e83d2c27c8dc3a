package t3.env;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The environment the application runs in: the user's home directory and the file operations
 * through which its data directories are made.
 */
public final class AppEnvironment {

    private static final AppEnvironment INSTANCE = new AppEnvironment(new File(System.getProperty("user.home")));
    private static final FileOperations FILES = new FileOperations();

    private final File home;

    private AppEnvironment(File home) {
        this.home = home;
    }

    public static AppEnvironment get() {
        return INSTANCE;
    }

    public static FileOperations getFiles() {
        return FILES;
    }

    public File getHome() {
        return home;
    }

    /**
     * The file operations the application's paths are made with.
     */
    public static final class FileOperations {

        private FileOperations() {
        }

        /** Makes the directory and its parents where missing, and returns it. */
        public Path createDirectories(Path dir) throws IOException {
            return Files.createDirectories(dir);
        }
    }
}

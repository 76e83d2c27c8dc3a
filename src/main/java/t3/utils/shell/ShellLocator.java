package t3.utils.shell;

import java.io.File;
import java.nio.file.Files;

import app.utils.AppPaths;
import app.utils.MongoExecutables;
import app.utils.Platform;

/**
 * Finds the shell executables that the IntelliShell can run and builds their configs: the
 * bundled mongosh, the one on the system path, or one at a path the user gave.
 */
public class ShellLocator {
    private static final ShellLocator INSTANCE = new ShellLocator();

    public static ShellLocator getInstance() {
        return INSTANCE;
    }

    /** Whether the bundled mongosh is installed in the user data directory. */
    public boolean isBundled() {
        return Files.isRegularFile(AppPaths.getMongoshPath());
    }

    public static ShellConfig bundled() {
        return bundled(ShellVersion.DEFAULT);
    }

    public static ShellConfig bundled(ShellVersion version) {
        return new ShellConfig(ShellSource.BUNDLED, AppPaths.getMongoshPath().toString(), version);
    }

    /** The first mongosh found on the PATH, or the bare command name when there is none. */
    public static ShellConfig onPath() {
        String path = MongoExecutables.findExecutable("mongosh");
        return new ShellConfig(ShellSource.ON_PATH, path.isEmpty() ? "mongosh" + (Platform.isWindows() ? ".exe" : "") : path, ShellVersion.DEFAULT);
    }

    public static ShellConfig userSpecified(String path) {
        return new ShellConfig(ShellSource.USER_SPECIFIED, path, ShellVersion.DEFAULT);
    }

    /**
     * The config saved as the given value, or null when there is none; with mustExist, also null
     * when its executable is not a file.
     */
    public static ShellConfig findConfig(String value, boolean mustExist) {
        ShellConfig config = ShellConfig.fromValue(value);
        if (config != null && mustExist && config.getSource() != ShellSource.ON_PATH
                && !new File(config.getPath()).isFile()) {
            return null;
        }
        return config;
    }
}

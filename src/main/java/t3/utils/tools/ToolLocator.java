package t3.utils.tools;

import java.io.File;
import java.nio.file.Paths;

import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.MongoExecutables;
import app.utils.Platform;

/**
 * Finds the MongoDB tool executables (mongodump, mongorestore) and builds their configs: the
 * bundled tools, the ones on the system path, or ones at a path the user gave.
 */
public class ToolLocator {

    public static HistoryRetention bundled(String toolName) {
        return bundled(toolName, ToolsVersion.DEFAULT);
    }

    public static HistoryRetention bundled(String toolName, ToolsVersion version) {
        String path = Paths.get(AppPaths.getUserDataDirectory().toAbsolutePath().toString(), "third-party",
                AppInfo.get().getVersion(), "mongotools", version.getVersionString(), executableName(toolName)).toString();
        return new HistoryRetention(toolName, ToolSource.BUNDLED, path);
    }

    /** The first executable of the tool found on the PATH, or the bare command name when there is none. */
    public static HistoryRetention onPath(String toolName) {
        String path = MongoExecutables.findExecutable(toolName);
        return new HistoryRetention(toolName, ToolSource.ON_PATH, path.isEmpty() ? executableName(toolName) : path);
    }

    public static HistoryRetention userSpecified(String toolName, String path) {
        return new HistoryRetention(toolName, ToolSource.USER_SPECIFIED, path);
    }

    /**
     * The config saved as the given value, or null when there is none; with mustExist, also null
     * when its executable is not a file.
     */
    public static HistoryRetention findConfig(String value, boolean mustExist) {
        HistoryRetention config = HistoryRetention.fromValue(value);
        if (config != null && mustExist && config.getSource() != ToolSource.ON_PATH
                && !new File(config.getPath()).isFile()) {
            return null;
        }
        return config;
    }

    private static String executableName(String toolName) {
        return toolName + (Platform.isWindows() ? ".exe" : "");
    }
}

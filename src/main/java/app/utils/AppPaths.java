/*
 * Builds the per-user paths the application uses, all under a hidden folder in the home directory
 * that AppEnvironment reports. Most getters create the directory they return through
 * AppEnvironment's file helper. When that fails, they log the error and return null, so callers
 * must handle a null path. The file getters create only the parent folder, never the file itself.
 */
package app.utils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

import t3.utils.shell.MongoshVersion;

public class AppPaths {

    /**
     * Resolves home/<hidden folder>/<fixed app folder name> and creates it if needed. getAppFile,
     * getRoamingFile and getExportLogsDirectory all build on it, so a failure here makes them
     * return null too.
     */
    public static Path getAppDirectory() {
        String appDirName = "exampleco-app";
        if (appDirName == null) {
            Logger.error("No app directory configured.");
            return null;
        }
        Path path = Paths.get(t3.env.AppEnvironment.get().getHome().getPath(), ".exampleco", appDirName);
        try {
            return t3.env.AppEnvironment.getFiles().createDirectories(path);
        } catch (IOException e) {
            Logger.error(e, "Unable to create app directory for .");
            return null;
        }
    }

    /**
     * Legacy per-edition app directory. It is not created here.
     */
    public static Path getLegacyDirectory(LicenseType edition) {
        String dirName;
        // ENTERPRISE and PRO each map to their own legacy folder name, and every other edition
        // falls to the default name; a null edition throws NullPointerException at the switch.
        switch (edition) {
        case ENTERPRISE:
            dirName = "mongochef-enterprise";
            break;
        case PRO:
            dirName = "mongochef-pro";
            break;
        default:
            dirName = "data-man-mongodb";
        }

        if (dirName == null) {
            Logger.error("No legacy app directory configured for '" + edition + "'.");
            return null;
        }
        return Paths.get(t3.env.AppEnvironment.get().getHome().getPath(), ".exampleco", dirName);
    }

    /**
     * Joins file onto the app directory and creates only that directory; for example
     * getAppFile("a.xml") gives <app dir>/a.xml.
     */
    public static Path getAppFile(String file) {
        Path path = getAppDirectory();
        if (path == null) {
            return null;
        }
        return Paths.get(path.toString(), file);
    }

    /**
     * This roaming folder sits inside the app directory, unlike getRoamingDirectory, which sits
     * directly under the shared user data folder; the folder is created before the file path is
     * returned.
     */
    public static Path getRoamingFile(String file) {
        Path path = getAppDirectory();
        if (path == null) {
            return null;
        }
        Path roaming = Paths.get(path.toString(), "roaming");
        try {
            t3.env.AppEnvironment.getFiles().createDirectories(roaming);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", roaming);
            return null;
        }
        return Paths.get(roaming.toString(), file);
    }

    /**
     * Shared application data directory in the user's home, created if missing.
     */
    public static Path getUserDataDirectory() {
        Path path = Paths.get(t3.env.AppEnvironment.get().getHome().getAbsolutePath(), ".exampleco");
        try {
            return t3.env.AppEnvironment.getFiles().createDirectories(path);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", path);
            return null;
        }
    }

    public static Path getUserDataFile(String file) {
        Path path = getUserDataDirectory();
        if (path == null) {
            return null;
        }
        return Paths.get(path.toString(), file);
    }

    /**
     * Shared roaming folder under the hidden home folder, not under the app directory;
     * getRoamingDirectoryFile joins names onto it.
     */
    public static Path getRoamingDirectory() {
        Path path = Paths.get(t3.env.AppEnvironment.get().getHome().getAbsolutePath(), ".exampleco", "roaming");
        try {
            return t3.env.AppEnvironment.getFiles().createDirectories(path);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", path);
            return null;
        }
    }

    public static Path getRoamingDirectoryFile(String file){
        Path path = getRoamingDirectory();
        if (path == null) {
            return null;
        }
        return Paths.get(path.toString(), file);
    }
    
    /**
     * Creates the export_logs folder inside the app directory; getExportLogsFile joins file names
     * onto it.
     */
    public static Path getExportLogsDirectory() {
        Path path = getAppDirectory(); 
        if (path == null) {
            return null;
        }
        Path roaming = Paths.get(path.toString(), "export_logs");
        try {
            return t3.env.AppEnvironment.getFiles().createDirectories(roaming);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", roaming);
            return null;
        }
    }
    
    public static Path getExportLogsFile(String file) {
        Path path = getExportLogsDirectory();
        if (path == null) {
            return null;
        }
        return Paths.get(path.toString(), file);
    }

    /**
     * Layout is <user data dir>/third-party/<app version>/mongosh/<default mongosh
     * version>/mongosh, with .exe appended on Windows; the path is only computed, and whether the
     * executable exists is not checked.
     */
    public static Path getMongoshPath() {
        return Paths.get(AppPaths.getUserDataDirectory().toAbsolutePath().toString(),
                "third-party", AppInfo.get().getVersion(), "mongosh", MongoshVersion.DEFAULT.getUserString(),
                "mongosh" + (Platform.isWindows() ? ".exe" : ""));
    }

}

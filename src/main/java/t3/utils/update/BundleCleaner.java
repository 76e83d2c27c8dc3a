package t3.utils.update;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;

/**
 * Removes the third-party tool bundles (mongosh and the like) that earlier versions of the
 * application unpacked, keeping only the current version's.
 */
public class BundleCleaner {

    private BundleCleaner() {
    }

    /** A task that deletes every version folder under third-party except the running version's. */
    public static Runnable createOldBundleCleaner() {
        return () -> {
            Path userData = AppPaths.getUserDataDirectory();
            if (userData == null) {
                return;
            }
            Path bundles = userData.resolve("third-party");
            if (!Files.isDirectory(bundles)) {
                return;
            }
            String current = AppInfo.getVersion();
            try (DirectoryStream<Path> versions = Files.newDirectoryStream(bundles, Files::isDirectory)) {
                for (Path version : versions) {
                    if (!version.getFileName().toString().equals(current)) {
                        Logger.info("Removing old tool bundle {}", version);
                        FileUtils.deleteQuietly(version.toFile());
                    }
                }
            } catch (IOException e) {
                Logger.warn(e, "Could not clean old tool bundles in {}", bundles);
            }
        };
    }
}

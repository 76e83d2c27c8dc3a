/*
 * Connection store for the main connection list, with fallback legacy file names reaching back
 * through older naming schemes and a second location under the user's home. loadSortedConnections
 * returns the non-folder records of the application's connection tree ordered by last access. On
 * the way it moves a legacy recent-connections count into the app settings and deletes that file,
 * so the migration runs once. Saving registers each item with the shared connection registry.
 */
package t3.utils.connman.store;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.model.ItemRecord;
import app.utils.AppPaths;
import app.utils.connman.CollectionNames;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.crypto.registry.ConnectionRegistry;
import app.utils.uuid.AppSettings;

public class StudioConnectionStore extends ConnectionStoreBase {

    public StudioConnectionStore() {
        this(null, true);
    }

    public StudioConnectionStore(boolean restore) {
        this(null, restore);
    }

    /**
     * With restore, connections are loaded during construction by calling getConnections.
     */
    public StudioConnectionStore(Shell shell, boolean restore) {
        super(shell, "studio3t.connections.v", ".list");

        if (restore) {
            getConnections();
        }
    }

    public StudioConnectionStore(Shell shell, boolean restore, String fileName) {
        super(shell, fileName, ".list");
        if (restore) {
            getConnections();
        }
    }

    @Override
    protected List getLegacyFiles() {
        List paths = Lists.newArrayList();

        // Newest names first: versions 36 to 19, then version 13, then older file names in the
        // roaming directory, and finally ones under a hidden directory in the user's home.
        for (int version = 36; version >= 19; version--) {
            paths.add(AppPaths.getRoamingDirectoryFile("studio3t.connections.v" + version + ".list"));
        }

        paths.add(AppPaths.getRoamingDirectoryFile("studio3t.connections.v13.list"));

        paths.add(AppPaths.getRoamingDirectoryFile("connections.v12.list"));
        paths.add(AppPaths.getRoamingDirectoryFile("connections.v11.list"));
        paths.add(AppPaths.getRoamingDirectoryFile("connections.v10.list"));
        paths.add(AppPaths.getRoamingDirectoryFile("connections.v9.list"));
        paths.add(AppPaths.getRoamingDirectoryFile("connections.v8.list"));
        paths.add(AppPaths.getRoamingDirectoryFile("connections.v7.list"));
        paths.add(AppPaths.getRoamingDirectoryFile("connections.v6.list"));

        String baseUserPath = System.getProperty("user.home");

        paths.add(Paths.get(baseUserPath, ".3T", "connections.v5.list"));
        paths.add(Paths.get(baseUserPath, ".3T", "connections.v4.list"));
        paths.add(Paths.get(baseUserPath, ".3T", "connections.v3.list"));
        paths.add(Paths.get(baseUserPath, ".3T", "connections.v2.list"));
        paths.add(Paths.get(baseUserPath, ".3T", "connections.list"));

        return paths;
    }

    @Override
    protected String getFormatChangedMessage() {
        return "The format of the connection settings shared with other tools from your Acme suite has changed. You may still use this application in the current version but you won't be able to see any changes made with tools you already upgraded.";
    }


    /**
     * Counts the non-null lines of the legacy recent-connections file; empty when the file is
     * absent or cannot be read, with the error logged.
     */
    private Optional readLegacyRecentCount() {
        Path file = AppPaths.getRoamingDirectoryFile("recent.connections");
        if (file != null && Files.exists(file)) {
            try {
                var contents = FileUtils.readLines(file.toFile(), StandardCharsets.UTF_8);

                return Optional.of((int) contents.stream().filter(Objects::nonNull).count());
            } catch (IOException e) {
                Logger.error(e, "Failed to read legacy read.connections file");
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    private void deleteLegacyRecentFile() {
        Path file = AppPaths.getRoamingDirectoryFile("recent.connections");
        if (file != null && Files.exists(file)) {
            try {
                Files.delete(file);
            } catch (IOException e) {
                Logger.error(e, "Failed to remove recent.connections file");
            }
        }
    }

    /**
     * Reads records from the ConnectionManager singleton's tree rather than from this store's own
     * list.
     */
    @SuppressWarnings("unchecked")
    public List<ItemRecord> loadSortedConnections() {
        // Carry the legacy recent-connections count over to the settings
        Optional legacyRecentCount = readLegacyRecentCount();
        List<ItemRecord> candidates = ConnectionManager.getInstance().getTreeManager().getAllResources().stream().filter(Objects::nonNull).filter((r) -> !r.getDescriptor().isFolder()).toList();


        if (legacyRecentCount.isPresent()) {
            int count = (Integer) legacyRecentCount.get();

            // Legacy counts above 8 leave the limit unchanged, and the file is deleted either way.
            // Example: a file with 5 lines sets the limit to 5, while one with 12 keeps the
            // current limit.
            if (count <= 8) {
                AppSettings.getInstance().setRecentConnectionsLimit(count);
                AppSettings.getInstance().save();
            }

            deleteLegacyRecentFile();
        } else {
            int count = (int) candidates.stream().filter((r) -> CollectionNames.loadLastAccessed(r.getDescriptor().getId()) != null).count();

            // Without the legacy file, the limit is reset to 0 only when no candidate has a
            // last-accessed time and the limit is not already 0.
            if (AppSettings.getInstance().getRecentConnectionsLimit() != count && count == 0) {
                AppSettings.getInstance().setRecentConnectionsLimit(0);
                AppSettings.getInstance().save();
            }
        }

        try {
            // Most recently accessed first; connections never accessed go last and keep their
            // relative order, since sorting an ordered stream is stable.
            return (List) candidates.stream().sorted((a, b) -> {
                Instant aResult = CollectionNames.loadLastAccessed(a.getDescriptor().getId());
                Instant bResult = CollectionNames.loadLastAccessed(b.getDescriptor().getId());

                if (aResult == null && bResult == null) {
                    return 0;
                } else if (aResult == null) {
                    return 1;
                } else if (bResult == null) {
                    return -1;
                }

                return bResult.compareTo(aResult);
            }).collect(Collectors.toList());
        } catch (Exception e) {
            // Any failure while loading access times yields an empty list rather than a partial
            // one.
            Logger.error(e, "Could not read sorted connections");
            return new ArrayList<>();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void saveAll(List resources) {
        // Each element must be a connection info object of the cast type; items are registered one
        // at a time, so a failing cast stops after the earlier ones are added.
        for (MongoConnectionInfo connectionInfo : (List<MongoConnectionInfo>) resources) {
            ConnectionRegistry.getInstance().addConnection(connectionInfo);
        }
    }
}

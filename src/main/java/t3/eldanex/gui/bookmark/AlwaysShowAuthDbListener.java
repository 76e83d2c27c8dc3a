package t3.eldanex.gui.bookmark;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.AppPaths;
import t3.eldanex.gui.bookmarks.NodeContentProvider;

/**
 * Singleton store of the local saved-query folders, kept in the bookmark-folders.settings file,
 * with the root folder that every local folder and saved query descends from.
 */
public class AlwaysShowAuthDbListener extends BookmarkStoreBase {

    private static final UUID ROOT_ID = UUID.nameUUIDFromBytes("saved-queries-root".getBytes());

    private static volatile AlwaysShowAuthDbListener instance;

    private final AllRolesListener rootFolder;

    private AlwaysShowAuthDbListener() {
        rootFolder = new AllRolesListener("My Queries", Instant.EPOCH);
        rootFolder.setId(ROOT_ID);
    }

    public static AlwaysShowAuthDbListener getInstance() {
        if (instance == null) {
            synchronized (AlwaysShowAuthDbListener.class) {
                if (instance == null) {
                    instance = new AlwaysShowAuthDbListener();
                }
            }
        }
        return instance;
    }

    public AllRolesListener getRootFolder() {
        return rootFolder;
    }

    public AllRolesListener getRoot() {
        return rootFolder;
    }

    /** Reads the folders; a folder without a parent or id is put under the root and saved again. */
    @Override
    protected NodeContentProvider loadItems() {
        var settings = readSettings();
        if (settings == null) {
            return new NodeContentProvider(new ArrayList<>(), false);
        }
        var result = new ArrayList<OpenTarget>();
        boolean updateRecords = false;
        for (Map map : (List<Map>) settings) {
            Instant date = map.get(OpenTarget.getDateKey()) instanceof Long l ? Instant.ofEpochMilli(l) : Instant.now();
            var folder = new AllRolesListener(String.valueOf(map.get(OpenTarget.getNameKey())), date);
            folder.setDescription((String) map.get(OpenTarget.getDescriptionKey()));
            var id = (String) map.get(OpenTarget.getIdKey());
            if (id == null || id.isEmpty()) {
                updateRecords = true;
            } else {
                folder.setId(UUID.fromString(id));
            }
            var parentId = (String) map.get(OpenTarget.getFolderIdKey());
            if (parentId == null || parentId.isEmpty()) {
                updateRecords = true;
                folder.setParentId(ROOT_ID);
            } else {
                folder.setParentId(UUID.fromString(parentId));
            }
            result.add(folder);
        }
        return new NodeContentProvider(prepareItems(result), updateRecords);
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.getRoamingFile("bookmark-folders.settings");
    }
}

package t3.utils.collectionview;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.BookmarkStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.bookmarks.NodeContentProvider;
import app.utils.AppPaths;

/**
 * Singleton store for the saved collection tab queries kept in the collection-bookmark.settings
 * file.
 */
public class CollectionViewRegistry extends BookmarkStoreBase {

    private static volatile CollectionViewRegistry instance;

    private CollectionViewRegistry() {
    }

    public static CollectionViewRegistry getInstance() {
        if (instance == null) {
            synchronized (CollectionViewRegistry.class) {
                if (instance == null) {
                    instance = new CollectionViewRegistry();
                }
            }
        }
        return instance;
    }

    @Override
    protected NodeContentProvider loadItems() {
        var settings = readSettings();
        if (settings == null) {
            return new NodeContentProvider(new ArrayList<>(), false);
        }

        var result = new ArrayList<OpenTarget>();
        AtomicBoolean updateRecords = new AtomicBoolean(false);
        ((List<Map>) settings).forEach(settingsMap -> {
            var item = CollectionTarget.fromMap(settingsMap, updateRecords);

            // items whose folder is missing or unknown are moved to the root folder
            var folderId = item.getParentId();
            if (folderId == null || !BookmarkManager.localManager.hasResource(folderId)) {
                if (folderId != null) {
                    updateRecords.set(true);
                }
                item.setParentId(BookmarkManager.getRootId());
            }
            result.add(item);
        });

        return new NodeContentProvider(prepareItems(result), updateRecords.get());
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.getRoamingFile("collection-bookmark.settings");
    }
}

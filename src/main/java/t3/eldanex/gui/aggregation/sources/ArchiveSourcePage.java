package t3.eldanex.gui.aggregation.sources;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.BookmarkStoreBase;
import t3.eldanex.gui.bookmarks.NodeContentProvider;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.utils.AppPaths;

/**
 * Singleton store for the saved aggregation queries kept in the aggregation-bookmark.settings
 * file.
 */
public class ArchiveSourcePage extends BookmarkStoreBase {

    private static volatile ArchiveSourcePage instance;

    private ArchiveSourcePage() {
    }

    public static ArchiveSourcePage getInstance() {
        if (instance == null) {
            synchronized (ArchiveSourcePage.class) {
                if (instance == null) {
                    instance = new ArchiveSourcePage();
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
        for (Map settingsMap : (List<Map>) settings) {
            var item = AggregationHistoryItem.fromMap(settingsMap, updateRecords);
            // Items whose folder is unknown are moved to the root folder and saved again.
            var folderId = item.getParentId();
            if (folderId == null || !BookmarkManager.localManager.hasResource(folderId)) {
                if (folderId != null) {
                    updateRecords.set(true);
                }
                item.setParentId(BookmarkManager.getRootId());
            }
            result.add(item);
        }

        boolean isFirstVersion = result.stream().anyMatch(r -> r.getDate() == null);
        return new NodeContentProvider(prepareItems(result), isFirstVersion || updateRecords.get());
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.getRoamingFile("aggregation-bookmark.settings");
    }
}

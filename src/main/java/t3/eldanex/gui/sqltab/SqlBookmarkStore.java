/*
 * Loads saved SQL bookmarks from a roaming settings file, repairs entries with missing data, and
 * tells the caller whether the file must be written again. The store is a lazily built singleton
 * with double-checked locking; the volatile field makes the fully built instance visible to other
 * threads.
 */
package t3.eldanex.gui.sqltab;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.BookmarkStoreBase;
import t3.eldanex.gui.bookmarks.NodeContentProvider;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.utils.AppPaths;

/**
 * Singleton store for the SQL bookmarks kept in the sql-bookmark.settings file.
 */
public class SqlBookmarkStore extends BookmarkStoreBase {

    private static volatile SqlBookmarkStore instance;

    private SqlBookmarkStore() {
    }

    public static SqlBookmarkStore getInstance() {
        if (instance == null) {
            synchronized (SqlBookmarkStore.class) {
                if (instance == null) {
                    instance = new SqlBookmarkStore();
                }
            }
        }
        return instance;
    }

    /**
     * Counts blank names replaced during the current load: loadItems resets it to zero and
     * SqlBookmark.fromMap raises it.
     */
    static int blankNameCount = 0;

    @Override
    protected NodeContentProvider loadItems() {

        var settings = readSettings();
        // Without settings the result is an empty list that asks for no save.
        if (settings == null) {
            return new NodeContentProvider(
                new ArrayList<>(),
                false
            );
        }

        var result = new ArrayList<OpenTarget>();

        blankNameCount = 0;
        AtomicBoolean updateRecords = new AtomicBoolean(false);
        ((List<Map>) settings).forEach(settingsMap -> {
            var item = SqlBookmark.fromMap(settingsMap, updateRecords);

            // items whose folder is missing or unknown are moved to the root folder
            var possibleUUID = item.getParentId();
            // A null parent counts as valid, so it moves to the root without a save. A non-null id
            // that the local bookmark manager does not know also moves to the root, and it raises
            // the save flag.
            var predicateResult = possibleUUID == null ||
                BookmarkManager.localManager.hasResource(possibleUUID);
            if (possibleUUID == null || !predicateResult) {
                if (!predicateResult) {
                    updateRecords.set(true);
                }
                item.setParentId(BookmarkManager.getRootId());
            }

            result.add(item);
        });

        // items missing this value force the settings to be saved again
        boolean isFirstVersion = result
            .stream()
            .anyMatch(r -> r.getDate() == null);

        var bookmarks = prepareItems(result);

        boolean residualDataExists = blankNameCount > 0;
        if (residualDataExists) {
            Logger.warn(blankNameCount + " blank script bookmark name converted");
        }

        // The file is flagged for saving if any blank name was replaced, any entry has a null
        // date, or fromMap or the folder check raised updateRecords.
        return new NodeContentProvider(
            bookmarks,
            residualDataExists || isFirstVersion || updateRecords.get()
        );

    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.getRoamingFile("sql-bookmark.settings");
    }
}

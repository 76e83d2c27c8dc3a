package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * History of the queries run in collection tabs, kept in the collection-history.settings file and
 * trimmed to the history size of the settings.
 */
public class CollectionViewStore extends HistoryStoreBase {

    private static CollectionViewStore instance;

    private CollectionViewStore() {
    }

    public static synchronized CollectionViewStore getInstance() {
        if (instance == null) {
            instance = new CollectionViewStore();
        }
        return instance;
    }

    @Override
    protected String getSettingsKey() {
        return "collectionqueries";
    }

    @Override
    protected String getSettingsFileName() {
        return "collection-history.settings";
    }

    @Override
    protected List loadHistory() {
        var settings = readSettings();
        if (settings == null) {
            return null;
        }
        List<OpenTarget> result = new ArrayList<>();
        AtomicBoolean unused = new AtomicBoolean();
        for (Map settingsMap : (List<Map>) settings) {
            result.add(CollectionTarget.fromMap(settingsMap, unused));
        }
        return prepareItems(result);
    }
}

package t3.eldanex.gui.editor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * Singleton store for the history of IntelliShell scripts and commands run, kept in the
 * script-history.settings file.
 */
public class EditorHistoryStore extends HistoryStoreBase {
    /**
     * Unlike the bookmark store, the instance is created with no locking, so it should be first
     * used from one thread.
     */
    private static EditorHistoryStore instance;

    private EditorHistoryStore() {}

    public static EditorHistoryStore getInstance() {
        if (instance == null) {
            instance = new EditorHistoryStore();
        }
        return instance;
    }

    @Override
    protected String getSettingsKey() {
        return "scripts";
    }

    @Override
    protected String getSettingsFileName() {
        return "script-history.settings";
    }

    @Override
    protected List loadHistory() {
        var settings = readSettings();
        if (settings == null) {
            return null;
        }
        List<OpenTarget> result = new ArrayList<>();
        for (Map settingsMap : (List<Map>) settings) {
            Instant dateCreated = null;
            // A date that is not a Long stays null.
            if (settingsMap.get(OpenTarget.getDateKey()) instanceof Long l) {
                dateCreated = Instant.ofEpochMilli(l);
            }
            var type = String.valueOf(settingsMap.get(ServerTarget.getFeatureType().getSpecificTypeString()));
            var item = new ServerTarget(type, dateCreated);
            result.add(item);
        }

        return prepareItems(result);
    }
}

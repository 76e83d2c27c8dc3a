/*
 * Lazily created singleton that reads SQL query history, with sql-history.settings as its file
 * name and sqlqueries as its settings key. Each stored map becomes a SqlBookmark.
 */
package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;

public class SqlHistoryStore extends HistoryStoreBase {
    private static SqlHistoryStore instance;

    private SqlHistoryStore() {}

    public static SqlHistoryStore getInstance() {
        if (instance == null) {
            instance = new SqlHistoryStore();
        }
        return instance;
    }

    @Override
    protected String getSettingsKey() {
        return "sqlqueries";
    }

    @Override
    protected String getSettingsFileName() {
        return "sql-history.settings";
    }

    @Override
    protected List loadHistory() {
        var settings = readSettings();
        // With no settings, null is returned rather than an empty list.
        if (settings == null) {
            return null;
        }
        List<OpenTarget> result = new ArrayList<>();
        // Only the date and type values are read, and name, id and folder are left unset, unlike
        // SqlBookmark.fromMap. A date that is not a Long stays null.
        for (Map settingsMap : (List<Map>) settings) {
            Instant dateCreated = null;
            if (settingsMap.get(OpenTarget.getDateKey()) instanceof Long l) {
                dateCreated = Instant.ofEpochMilli(l);
            }
            var type = String.valueOf(settingsMap.get(SqlBookmark.getFeatureType().getSpecificTypeString()));
            var item = new SqlBookmark(type, dateCreated);
            result.add(item);
        }

        return prepareItems(result);
    }
}

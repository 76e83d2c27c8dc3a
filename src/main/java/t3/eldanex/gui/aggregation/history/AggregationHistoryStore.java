package t3.eldanex.gui.aggregation.history;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * Singleton store for the history of aggregation queries run, kept in the
 * aggregation-history.settings file.
 */
public class AggregationHistoryStore extends HistoryStoreBase {
    private static AggregationHistoryStore instance;

    private AggregationHistoryStore() {}

    public static AggregationHistoryStore getInstance() {
        if (instance == null) {
            instance = new AggregationHistoryStore();
        }
        return instance;
    }

    @Override
    protected String getSettingsKey() {
        return "aggregations";
    }

    @Override
    protected String getSettingsFileName() {
        return "aggregation-history.settings";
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
            if (settingsMap.get(OpenTarget.getDateKey()) instanceof Long l) {
                dateCreated = Instant.ofEpochMilli(l);
            }
            var script = String.valueOf(settingsMap.get(AggregationHistoryItem.getFeatureType().getSpecificTypeString()));
            result.add(new AggregationHistoryItem(script, dateCreated));
        }
        return prepareItems(result);
    }
}

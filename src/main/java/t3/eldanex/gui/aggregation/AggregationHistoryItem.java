package t3.eldanex.gui.aggregation;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.aggregation.history.AggregationHistoryStore;
import t3.eldanex.gui.aggregation.sources.ArchiveSourcePage;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.BookmarkStoreBase;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.items.ItemCategory;
import t3.items.ItemKind;
import t3.items.ItemMapper;

/**
 * Saved or history entry for an aggregation query, kept as its aggregate script in the
 * aggregation bookmark and history settings.
 */
public class AggregationHistoryItem extends OpenTarget {

    public AggregationHistoryItem(String script, Instant date) {
        super(script, date);
    }

    /**
     * Sets isFirstMigration when the entry has no id, so the caller knows the records must be
     * saved again.
     */
    public static AggregationHistoryItem fromMap(Map map, AtomicBoolean isFirstMigration) {
        Instant dateCreated = null;
        if (map.get(getDateKey()) instanceof Long l) {
            dateCreated = Instant.ofEpochMilli(l);
        }
        var script = String.valueOf(map.get(getFeatureType().getSpecificTypeString()));
        var result = new AggregationHistoryItem(script, dateCreated);

        var name = (String) map.get(getNameKey());
        result.setName(StringUtils.isBlank(name) ? "Aggregation query" : name);
        var parentIdStr = (String) map.get(getFolderIdKey());
        result.setParentId(StringUtils.isEmpty(parentIdStr) ? null : UUID.fromString(parentIdStr));
        result.setDescription((String) map.get(getDescriptionKey()));

        var id = (String) map.get(getIdKey());
        if (StringUtils.isEmpty(id)) {
            result.setId(UUID.randomUUID());
            isFirstMigration.set(true);
        } else {
            result.setId(UUID.fromString(id));
        }
        return result;
    }

    /** Copies this entry through a map round trip, with a new id. */
    public AggregationHistoryItem createDefault() {
        AggregationHistoryItem result = fromMap(toMap(), new AtomicBoolean());
        result.setId(UUID.randomUUID());
        return result;
    }

    @Override
    public ItemKind getKind() {
        return getFeatureType();
    }

    public static ItemKind getFeatureType() {
        return ItemKind.AGGREGATION_QUERY;
    }

    @Override
    public BookmarkStoreBase getBookmarkStore() {
        return ArchiveSourcePage.getInstance();
    }

    @Override
    public HistoryStoreBase getHistoryStore() {
        return AggregationHistoryStore.getInstance();
    }

    @Override
    public BookmarkManager getBookmarkManager() {
        return BookmarkManager.networkManager;
    }

    @Override
    public ItemCategory getCategory() {
        return getKind();
    }

    @Override
    public ItemMapper duplicate() {
        return createDefault();
    }
}

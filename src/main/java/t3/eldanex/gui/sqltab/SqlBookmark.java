/*
 * An SQL query entry for bookmarks and history. fromMap rebuilds it from a settings map, and
 * duplicate copies it. Store lookups go to the SQL bookmark and history singletons and to the
 * archive bookmark manager, and SQL_QUERY is reported as both its kind and its category.
 */
package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.BookmarkStoreBase;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.items.ItemCategory;
import t3.items.ItemKind;
import t3.items.ItemMapper;

public class SqlBookmark extends OpenTarget {

    public SqlBookmark(
            String type,
            Instant bookmarkDate
    ) {
        super(type, bookmarkDate);
    }

    public static SqlBookmark fromMap(
            Map map,
            AtomicBoolean isFirstMigration
    ) {

        // Only a Long is read, as epoch milliseconds; a missing key or a value of any other type
        // leaves the date null.
        Instant dateCreated = null;
        if (map.get(getDateKey()) instanceof Long l) {
            dateCreated = Instant.ofEpochMilli(l);
        }
        var type = String.valueOf(map.get(getFeatureType().getSpecificTypeString()));
        var result = new SqlBookmark(type, dateCreated);

        var name = String.valueOf(map.get(getNameKey()));
        // String.valueOf has already turned a missing name into the text "null", which is not
        // blank, so only empty or whitespace names are replaced. The shared counter is raised
        // before use, so after a reset the first blank entry gets suffix 1 and the next gets 2.
        if (StringUtils.isBlank(name)) {
            name = "Acme Blank Bookmark Entry " + ++SqlBookmarkStore.blankNameCount;
        }
        result.setName(name);
        var parentIdStr = (String) map.get(getFolderIdKey());
        // An empty or absent folder id gives no parent; a malformed one makes UUID.fromString
        // throw IllegalArgumentException.
        result.setParentId(parentIdStr != null && !parentIdStr.isEmpty()
            ? UUID.fromString(parentIdStr) : null);
        result.setDescription((String) map.get(getDescriptionKey()));

        var id = (String) map.get(getIdKey());
        var possibleUUID = id != null && !id.isEmpty()
            ? UUID.fromString(id) : null;
        // An entry with no id gets a random one and sets isFirstMigration, so the caller writes
        // the settings back. This method only ever sets the flag and never clears it.
        if (possibleUUID == null) {
            possibleUUID = UUID.randomUUID();
            isFirstMigration.set(true);
        }
        result.setId(possibleUUID);

        return result;
    }

    /**
     * A new bookmark of the given query text under a new id; isNew is set, as fromMap sets it for
     * an entry that had no id, so the caller knows it must be saved.
     */
    public static SqlBookmark create(String query, AtomicBoolean isNew) {
        SqlBookmark result = new SqlBookmark(query, Instant.now());
        result.setId(UUID.randomUUID());
        isNew.set(true);
        return result;
    }

    /** Whether the other entry holds the same query text; null holds none. */
    public boolean isSameQuery(SqlBookmark other) {
        return other != null && Objects.equals(getQueryText(), other.getQueryText());
    }

    public SqlBookmark createDefault() {

        // The copy is made by a round trip through toMap and fromMap and then gets a fresh random
        // id, so it never keeps the original's id.
        SqlBookmark result = SqlBookmark.fromMap(toMap(), new AtomicBoolean());
        result.setId(UUID.randomUUID());
        return result;
    }

    @Override
    public ItemKind getKind() {
        return getFeatureType();
    }

    public static ItemKind getFeatureType() {
        return ItemKind.SQL_QUERY;
    }

    @Override
    public BookmarkStoreBase getBookmarkStore() {
        return SqlBookmarkStore.getInstance();
    }

    @Override
    public HistoryStoreBase getHistoryStore() { return SqlHistoryStore.getInstance(); }

    @Override
    public BookmarkManager getBookmarkManager() {
        return BookmarkManager.archiveManager;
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

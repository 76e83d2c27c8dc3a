package t3.utils.collectionview;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.CollationConverter;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.BookmarkStoreBase;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.items.ItemCategory;
import t3.items.ItemKind;
import t3.items.ItemMapper;

/**
 * A collection tab's find query (filter, projection, sort, skip, limit, allowDiskUse and
 * collation) as a saved query or history entry; its fields are kept in a document keyed by
 * {@link QueryDocumentField}.
 */
public class CollectionTarget extends OpenTarget {

    private static final String EXPLAIN = "explain";

    private final BsonDocument document = new BsonDocument();

    /**
     * A query with the given filter text and the default options.
     */
    public CollectionTarget(String query) {
        super(query, Instant.now());
        if (query != null) {
            document.put(QueryDocumentField.QUERY.getFieldValue(), new BsonString(query));
        }
        updateTimestamp();
    }

    /**
     * A query read from its stored document; a null document gives an empty query.
     */
    public CollectionTarget(BsonDocument source) {
        super(stringOf(source, QueryDocumentField.QUERY), timestampOf(source));
        if (source != null) {
            document.putAll(source);
        }
    }

    /**
     * A collection tab's query as it stands now, stamped with the current time; the collation is
     * its JSON, or null.
     */
    public static CollectionTarget of(String query, String projection, String sort, int limit, int skip,
            boolean allowDiskUse, String collation) {
        return new CollectionTarget(CollationConverter.wrapDocument(new Document()
                .append(QueryDocumentField.QUERY.getFieldValue(), query)
                .append(QueryDocumentField.PROJECTION.getFieldValue(), projection)
                .append(QueryDocumentField.SORT.getFieldValue(), sort)
                .append(QueryDocumentField.LIMIT.getFieldValue(), limit)
                .append(QueryDocumentField.SKIP.getFieldValue(), skip)
                .append(QueryDocumentField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli())
                .append(QueryDocumentField.ALLOW_DISK_USE.getFieldValue(), allowDiskUse)
                .append(QueryDocumentField.COLLATION.getFieldValue(), collation)));
    }

    /**
     * Copies the stored document into a new entry. An entry without an id gets a new one, and
     * isFirstMigration is set so that the caller knows the records must be saved again.
     */
    public static CollectionTarget fromDocument(BsonDocument source, AtomicBoolean isFirstMigration) {
        CollectionTarget result = new CollectionTarget(source);
        BsonValue id = source == null ? null : source.get("id");
        if (id != null && id.isString() && !id.asString().getValue().isEmpty()) {
            result.setId(UUID.fromString(id.asString().getValue()));
        } else {
            result.setId(UUID.randomUUID());
            isFirstMigration.set(true);
        }
        return result;
    }

    /**
     * Reads an entry of the settings file: the bookmark fields and the query fields. An entry
     * without an id gets a new one, and isFirstMigration is set so that the records are saved
     * again.
     */
    public static CollectionTarget fromMap(Map map, AtomicBoolean isFirstMigration) {
        Document fields = new Document();
        for (QueryDocumentField field : QueryDocumentField.values()) {
            if (map.get(field.getFieldValue()) != null) {
                fields.append(field.getFieldValue(), map.get(field.getFieldValue()));
            }
        }
        if (map.get(EXPLAIN) != null) {
            fields.append(EXPLAIN, map.get(EXPLAIN));
        }
        if (map.get(getDateKey()) instanceof Long date && !fields.containsKey(QueryDocumentField.TIMESTAMP.getFieldValue())) {
            fields.append(QueryDocumentField.TIMESTAMP.getFieldValue(), date);
        }
        CollectionTarget result = new CollectionTarget(CollationConverter.wrapDocument(fields));
        result.setName((String) map.get(getNameKey()));
        result.setDescription((String) map.get(getDescriptionKey()));
        String folderId = (String) map.get(getFolderIdKey());
        result.setParentId(StringUtils.isEmpty(folderId) ? null : UUID.fromString(folderId));
        String id = (String) map.get(getIdKey());
        if (StringUtils.isEmpty(id)) {
            result.setId(UUID.randomUUID());
            isFirstMigration.set(true);
        } else {
            result.setId(UUID.fromString(id));
        }
        return result;
    }

    /** The bookmark fields with the query fields added, as written to the settings file. */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        Document fields = Document.parse(document.toJson());
        map.putAll(fields);
        return map;
    }

    public static ItemKind getFeatureType() {
        return ItemKind.COLLECTION_QUERY;
    }

    public BsonDocument getDocument() {
        return document;
    }

    public String getQuery() {
        return stringOf(document, QueryDocumentField.QUERY);
    }

    public String getProjection() {
        return StringUtils.defaultString(stringOf(document, QueryDocumentField.PROJECTION));
    }

    public String getSort() {
        return StringUtils.defaultString(stringOf(document, QueryDocumentField.SORT));
    }

    public int getSkip() {
        return intOf(QueryDocumentField.SKIP);
    }

    public int getLimit() {
        return intOf(QueryDocumentField.LIMIT);
    }

    public boolean isAllowDiskUse() {
        BsonValue value = document.get(QueryDocumentField.ALLOW_DISK_USE.getFieldValue());
        return value != null && value.isBoolean() && value.asBoolean().getValue();
    }

    /** The collation as JSON; null when the query has none. */
    public String getCollation() {
        return stringOf(document, QueryDocumentField.COLLATION);
    }

    public boolean isExplain() {
        BsonValue value = document.get(EXPLAIN);
        return value != null && value.isBoolean() && value.asBoolean().getValue();
    }

    public void setExplain(boolean explain) {
        document.put(EXPLAIN, BsonBoolean.valueOf(explain));
    }

    /** Stamps the query with the current time, as when it is run or saved again. */
    public void updateTimestamp() {
        document.put(QueryDocumentField.TIMESTAMP.getFieldValue(), new BsonInt64(Instant.now().toEpochMilli()));
    }

    public String getTypeName() {
        return "query";
    }

    /**
     * The query as a find call with its non-default options, as shown in previews.
     */
    public String getDisplayText() {
        StringBuilder text = new StringBuilder("find(").append(orEmptyObject(getQuery()));
        String projection = getProjection();
        if (projection != null && !isEmptyObject(projection)) {
            text.append(", ").append(projection);
        }
        text.append(")");
        String sort = getSort();
        if (sort != null && !isEmptyObject(sort)) {
            text.append("\n   .sort(").append(sort).append(")");
        }
        if (getSkip() > 0) {
            text.append("\n   .skip(").append(getSkip()).append(")");
        }
        if (getLimit() > 0) {
            text.append("\n   .limit(").append(getLimit()).append(")");
        }
        String collation = getCollation();
        if (collation != null && !collation.isBlank()) {
            text.append("\n   .collation(").append(collation).append(")");
        }
        if (isAllowDiskUse()) {
            text.append("\n   .allowDiskUse()");
        }
        return text.toString();
    }

    /**
     * True if the other query has the same filter, projection, sort, skip, limit and options; the
     * timestamp and the bookmark data are not compared.
     */
    public boolean isSameQuery(CollectionTarget other) {
        return other != null
                && Objects.equals(getQuery(), other.getQuery())
                && Objects.equals(getProjection(), other.getProjection())
                && Objects.equals(getSort(), other.getSort())
                && getSkip() == other.getSkip()
                && getLimit() == other.getLimit()
                && isAllowDiskUse() == other.isAllowDiskUse()
                && Objects.equals(getCollation(), other.getCollation());
    }

    @Override
    public ItemKind getKind() {
        return getFeatureType();
    }

    @Override
    public ItemCategory getCategory() {
        return getKind();
    }

    @Override
    public BookmarkStoreBase getBookmarkStore() {
        return CollectionViewRegistry.getInstance();
    }

    @Override
    public HistoryStoreBase getHistoryStore() {
        return CollectionViewStore.getInstance();
    }

    @Override
    public BookmarkManager getBookmarkManager() {
        return BookmarkManager.remoteManager;
    }

    /** A copy of this query under a new id. */
    @Override
    public ItemMapper duplicate() {
        CollectionTarget copy = new CollectionTarget(document);
        copy.setName(getName());
        copy.setDescription(getDescription());
        copy.setParentId(getParentId());
        copy.setId(UUID.randomUUID());
        return copy;
    }

    private int intOf(QueryDocumentField field) {
        BsonValue value = document.get(field.getFieldValue());
        return value != null && value.isNumber() ? value.asNumber().intValue() : 0;
    }

    private static String stringOf(BsonDocument source, QueryDocumentField field) {
        BsonValue value = source == null ? null : source.get(field.getFieldValue());
        return value != null && value.isString() ? value.asString().getValue() : null;
    }

    private static Instant timestampOf(BsonDocument source) {
        BsonValue value = source == null ? null : source.get(QueryDocumentField.TIMESTAMP.getFieldValue());
        return value != null && value.isNumber() ? Instant.ofEpochMilli(value.asNumber().longValue()) : Instant.now();
    }

    private static boolean isEmptyObject(String json) {
        return json.replaceAll("\\s", "").equals("{}");
    }

    private static String orEmptyObject(String json) {
        return json == null || json.isBlank() ? "{}" : json;
    }
}

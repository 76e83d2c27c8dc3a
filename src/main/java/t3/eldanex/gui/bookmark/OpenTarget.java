package t3.eldanex.gui.bookmark;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.QueryType;
import t3.items.ItemCategory;
import t3.items.ItemKind;
import t3.items.ItemMapper;

/**
 * Base of a saved query or history entry (collection query, script, aggregation, SQL): its text,
 * date, id, name, description and folder, and the stores and manager that keep entries of its kind.
 */
public abstract class OpenTarget extends ItemMapper {

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String DESCRIPTION_KEY = "description";
    private static final String FOLDER_ID_KEY = "folderId";
    private static final String DATE_KEY = "date";

    private String queryText;
    private Instant date;
    private Instant lastModified;
    private String name;
    private String description;

    protected OpenTarget(String queryText, Instant date) {
        this.queryText = queryText;
        this.date = date;
        this.lastModified = date != null ? date : Instant.now();
    }

    public abstract ItemKind getKind();

    public abstract ItemCategory getCategory();

    public abstract BookmarkStoreBase getBookmarkStore();

    public abstract HistoryStoreBase getHistoryStore();

    public abstract BookmarkManager getBookmarkManager();

    public static String getIdKey() {
        return ID_KEY;
    }

    public static String getNameKey() {
        return NAME_KEY;
    }

    public static String getDescriptionKey() {
        return DESCRIPTION_KEY;
    }

    public static String getFolderIdKey() {
        return FOLDER_ID_KEY;
    }

    public static String getDateKey() {
        return DATE_KEY;
    }

    /** The kind of stored query a plain entry is listed under. */
    public static QueryType defaultQueryType() {
        return QueryType.BOOKMARK;
    }

    /** The word used for this kind of entry in questions to the user. */
    public static String getTypeLabel() {
        return "query";
    }

    public String getTypeName() {
        return getTypeLabel();
    }

    /** The kind's type string, under which the entry's text is stored. */
    public String getTypeString() {
        return getKind().getSpecificTypeString();
    }

    /** Entries kept in a folder are saved queries; the others are history entries. */
    public QueryType getQueryType() {
        return getParentId() != null ? QueryType.BOOKMARK : QueryType.HISTORY;
    }

    /** The entry's fields as written to its settings file. */
    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put(getTypeString(), queryText);
        if (date != null) {
            map.put(DATE_KEY, date.toEpochMilli());
        }
        map.put(ID_KEY, getKey());
        map.put(NAME_KEY, name);
        map.put(DESCRIPTION_KEY, description);
        map.put(FOLDER_ID_KEY, getParentKey());
        return map;
    }

    /** A copy of this entry under a new id, as a copied bookmark is saved. */
    public OpenTarget copy() {
        return (OpenTarget) duplicate();
    }

    /** A copy of this entry with the same id, so that it can be changed without touching this one. */
    public OpenTarget copySameId() {
        try {
            return (OpenTarget) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getQueryText() {
        return queryText;
    }

    /** The entry's text (query, script or pipeline), stored under its kind's type string. */
    public String getType() {
        return queryText;
    }

    public Instant getDate() {
        return date;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public void markModified() {
        lastModified = Instant.now();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name != null ? name : queryText;
    }

    /** The entry's name, or its text when it has none, as history tables show it. */
    @Override
    public String toString() {
        return getDisplayName();
    }

    public String getLabel() {
        return getTypeName() + " \"" + getDisplayName() + "\"";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Local entries are the user's own, so they may always be changed and moved. */
    public boolean isEditable() {
        return true;
    }
}

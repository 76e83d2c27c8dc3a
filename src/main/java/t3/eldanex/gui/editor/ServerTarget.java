package t3.eldanex.gui.editor;

import java.time.Instant;
import java.util.Map;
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

/**
 * Saved or history entry for an IntelliShell script, stored in the script bookmark and history
 * settings.
 */
public class ServerTarget extends OpenTarget {

    public ServerTarget(
            String type,
            Instant bookmarkDate
    ) {
        super(type, bookmarkDate);
    }

    /**
     * Sets isFirstMigration when the entry has no id, so the caller knows the records must be
     * saved again.
     */
    public static ServerTarget fromMap(
            Map map,
            AtomicBoolean isFirstMigration
    ) {
        Instant dateCreated = null;
        if (map.get(getDateKey()) instanceof Long l) {
            dateCreated = Instant.ofEpochMilli(l);
        }
        var type = String.valueOf(map.get(getFeatureType().getSpecificTypeString()));
        var result = new ServerTarget(type, dateCreated);

        var name = String.valueOf(map.get(getNameKey()));
        if (StringUtils.isBlank(name)) {
            name = "Acme Blank Script Entry " + ++ExternalStore.blankNameCount;
        }
        result.setName(name);
        var parentIdStr = (String) map.get(getFolderIdKey());
        result.setParentId(parentIdStr != null && !parentIdStr.isEmpty()
            ? UUID.fromString(parentIdStr) : null);
        result.setDescription((String) map.get(getDescriptionKey()));

        var id = (String) map.get(getIdKey());
        var possibleUUID = id != null && !id.isEmpty()
            ? UUID.fromString(id) : null;
        if (possibleUUID == null) {
            possibleUUID = UUID.randomUUID();
            isFirstMigration.set(true);
        }
        result.setId(possibleUUID);

        return result;
    }

    /**
     * Copies this entry through a map round trip, with a new id so it does not clash with the
     * original.
     */
    public ServerTarget createDefault() {
        ServerTarget result = ServerTarget.fromMap(toMap(), new AtomicBoolean());
        result.setId(UUID.randomUUID());
        return result;
    }

    /** The word used for this kind of entry in questions to the user. */
    public static String getTypeLabel() {
        return "script";
    }

    @Override
    public ItemKind getKind() {
        return getFeatureType();
    }

    public static ItemKind getFeatureType() {
        return ItemKind.SHELL_SCRIPT;
    }

    @Override
    public BookmarkStoreBase getBookmarkStore() {
        return ExternalStore.getInstance();
    }

    @Override
    public HistoryStoreBase getHistoryStore() { return EditorHistoryStore.getInstance(); }

    @Override
    public BookmarkManager getBookmarkManager() {
        return BookmarkManager.externalManager;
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

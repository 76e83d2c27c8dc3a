package t3.eldanex.gui.bookmark;

import java.time.Instant;
import java.util.UUID;

import t3.items.ItemCategory;
import t3.items.ItemKind;

/**
 * A folder of saved queries: the root folder, a folder the user made, or the folder shown for a
 * shared bookmark entry. Folders without a parent sit at the top of the tree.
 */
public class AllRolesListener extends OpenTarget implements BookmarkEntry {

    public AllRolesListener(String name, Instant date) {
        super(null, date);
        setName(name);
        setId(UUID.randomUUID());
    }

    public static ItemKind getFeatureType() {
        return ItemKind.FOLDER;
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
    public boolean isFolder() {
        return true;
    }

    @Override
    public boolean isTopLevel() {
        return getParentId() == null;
    }

    @Override
    public String getTypeName() {
        return "folder";
    }

    @Override
    public BookmarkStoreBase getBookmarkStore() {
        return AlwaysShowAuthDbListener.getInstance();
    }

    /** Folders keep no history, so there is no history store: null. */
    @Override
    public HistoryStoreBase getHistoryStore() {
        return null;
    }

    @Override
    public BookmarkManager getBookmarkManager() {
        return BookmarkManager.localManager;
    }

    /** A folder of the same name, description and parent under a new id. */
    @Override
    public AllRolesListener duplicate() {
        AllRolesListener copy = new AllRolesListener(getName(), Instant.now());
        copy.setDescription(getDescription());
        copy.setParentId(getParentId());
        return copy;
    }
}

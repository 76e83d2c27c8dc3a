package t3.eldanex.gui.bookmark;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.utils.SettingsFile;
import t3.eldanex.gui.bookmarks.NodeContentProvider;

/**
 * Base of the stores that keep the saved queries of one kind in a settings file: loads them once,
 * and writes the file again on each save, update and delete.
 */
public abstract class BookmarkStoreBase {

    private static final String ITEMS_KEY = "bookmarks";

    private List<OpenTarget> items;

    /** The entries read from the settings file, with whether they must be written again. */
    protected abstract NodeContentProvider loadItems();

    protected abstract Path getSettingsPath();

    /** A copy of the list of saved entries, which the caller may change. */
    public synchronized List<OpenTarget> loadAll() {
        return new ArrayList<>(getItems());
    }

    public synchronized boolean save(OpenTarget item) {
        getItems().add(item);
        return write();
    }

    /** Replaces the entry with the original's id by the new value, in the same place. */
    public synchronized boolean update(OpenTarget original, OpenTarget value) {
        List<OpenTarget> list = getItems();
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getId(), original.getId())) {
                list.set(i, value);
                return write();
            }
        }
        return false;
    }

    public synchronized boolean delete(List<OpenTarget> deleted) {
        List<Object> ids = deleted.stream().map(d -> (Object) d.getId()).toList();
        boolean changed = getItems().removeIf(item -> ids.contains(item.getId()));
        return changed && write();
    }

    /** The list stored in the settings file, or null when there is no file. */
    protected Object readSettings() {
        Map settings = SettingsFile.readMap(getSettingsPath());
        return settings == null ? null : settings.get(ITEMS_KEY);
    }

    /** The loaded entries without nulls and without a second entry of the same id. */
    protected ArrayList<OpenTarget> prepareItems(List<? extends OpenTarget> loaded) {
        ArrayList<OpenTarget> result = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (OpenTarget item : loaded) {
            if (item != null && !seen.contains(item.getId())) {
                seen.add(item.getId());
                result.add(item);
            }
        }
        return result;
    }

    private List<OpenTarget> getItems() {
        if (items == null) {
            NodeContentProvider loaded = loadItems();
            items = new ArrayList<>(loaded.getItems());
            if (loaded.isNeedsSave()) {
                write();
            }
        }
        return items;
    }

    private boolean write() {
        List<Map> list = new ArrayList<>();
        for (OpenTarget item : items) {
            list.add(item.toMap());
        }
        Map settings = new HashMap();
        settings.put(ITEMS_KEY, list);
        SettingsFile.writeMap(getSettingsPath(), settings);
        return true;
    }
}

package t3.sharing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.pmw.tinylog.Logger;

import app.sharing.invite.ResourceAdapter;
import t3.h.cache.ResourceCache;
import t3.model.ItemRecord;

/**
 * Keeps the position that the user gave each resource in the resource trees, orders tree items by
 * it (then by name), and tells the trees when cached shared resources change.
 */
public enum TreePositioner {
    INSTANCE;

    private final Preferences positions = Preferences.userNodeForPackage(TreePositioner.class).node("treePositions");
    private final List<Consumer<List>> listeners = new CopyOnWriteArrayList<>();

    /** Passes every change of the resource cache on to the listeners, as a list of changed records. */
    public void setupEventHandler() {
        ResourceCache.INSTANCE.addCacheUpdatedListener(items -> fireChanged(new ArrayList<>(items.keySet())));
    }

    public void addCacheUpdatedListener(Consumer<List> listener) {
        listeners.add(listener);
    }

    public void removeCacheUpdatedListener(Consumer<List> listener) {
        listeners.remove(listener);
    }

    /** Orders items of the trees by their stored position; items without one follow, by name. */
    public Comparator<Object> getComparator() {
        return Comparator.<Object>comparingInt(item -> positions.getInt(keyOf(item), Integer.MAX_VALUE))
                .thenComparing(item -> nameOf(item), String.CASE_INSENSITIVE_ORDER);
    }

    /** Stores the order of the given items as their positions in the tree. */
    public void setResourcesPositionOnTree(List<?> resources) {
        for (int i = 0; i < resources.size(); i++) {
            String key = keyOf(resources.get(i));
            if (!key.isEmpty()) {
                positions.putInt(key, i);
            }
        }
        try {
            positions.flush();
        } catch (BackingStoreException e) {
            Logger.error(e, "Could not store the tree positions");
        }
        fireChanged(new ArrayList<>(resources));
    }

    private void fireChanged(List changed) {
        listeners.forEach(listener -> listener.accept(changed));
    }

    private static String keyOf(Object item) {
        String key = null;
        if (item instanceof ResourceAdapter resource && resource.getDescriptor() != null) {
            key = resource.getDescriptor().getId();
        } else if (item instanceof ItemRecord record && record.getId() != null) {
            key = record.getId().toString();
        }
        return key == null ? "" : key;
    }

    private static String nameOf(Object item) {
        String name = null;
        if (item instanceof ResourceAdapter resource) {
            name = resource.getName();
        } else if (item instanceof ItemRecord record) {
            name = record.getName();
        }
        return name == null ? "" : name;
    }
}

package t3.utils.migration;

import java.util.List;

/**
 * Identifies an item of the migration tree by the names on its path from the root, so that the
 * same item is found again after the tree is rebuilt.
 */
public final class ItemKey {

    private final List<String> path;

    public ItemKey(List<String> path) {
        this.path = List.copyOf(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemKey other && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return String.join("/", path);
    }
}

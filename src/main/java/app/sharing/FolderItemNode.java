/*
 * Presents a TaskEntry as a node in a menu tree, taking its name, icon, key and description from
 * the entry. A folder entry gets its children from the TaskStore singleton on every call, and each
 * child is wrapped in a new node owned by this one. Nothing is cached, and reload does nothing.
 */
package app.sharing;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;

import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import t3.utils.gui.icons.IconName;

public class FolderItemNode<T> extends MenuBuilder {
    private final TaskEntry item;

    public FolderItemNode(TaskEntry item, MenuBuilder owner) {
        super(owner);
        this.item = item;
    }

    public String getDescription() {
        return getItem().getDescription();
    }

    public TaskEntry getItem() {
        return item;
    }

    /** The key of the wrapped task entry. */
    public UUID getKey() {
        return item.getKey();
    }

    @Override
    public void reload() {
    }

    @SuppressWarnings("java:S2637")
    @Override
    public String getName() {
        return item.getName();
    }

    @Override
    public IconName getIcon() {
        return item.getIcon();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Collection getChildren() {
        // A non-folder entry is a leaf and never queries the store.
        if (!item.isFolder()) {
            return Collections.emptyList();
        }
        return TaskStore.getInstance().getTasksIn(item.getId())
                .stream()
                .map(child -> new FolderItemNode(child, this))
                .toList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof final FolderItemNode other)) {
            return false;
        }

        // Equality and hashCode both use the entry and its key, which keeps the two consistent.
        return Objects.equals(item, other.item)
               && getKey().equals(other.getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, getKey());
    }

    @Override
    public boolean isEditable() {
        return item.isFolder();
    }

    @Override
    public boolean hasChildrenLoaded() {
        // Queries the store through getChildren on each call, so an empty folder reports false,
        // just as a non-folder does.
        return !getChildren().isEmpty();
    }
}

package app.utils.connman;

import java.util.LinkedList;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The path column of the connection check box table: the folders above a connection, resolved by
 * id through the table's name mapper.
 */
class PathLabelProvider extends ColumnLabelProvider {

    final ConnectionCheckboxTable owner;

    PathLabelProvider(ConnectionCheckboxTable owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof CollectionNames connection) || owner.nameMapper == null) {
            return "";
        }
        @SuppressWarnings("unchecked")
        final Function<UUID, CollectionNames> lookup = owner.nameMapper;
        final LinkedList<String> names = new LinkedList<>();
        UUID parentId = connection.getParentId();
        // Bounded, so a cycle in the stored parents cannot loop forever.
        for (int depth = 0; parentId != null && depth < 100; depth++) {
            final CollectionNames parent = lookup.apply(parentId);
            if (parent == null) {
                break;
            }
            if (!parent.isRootGroup()) {
                names.addFirst(parent.getName());
            }
            parentId = parent.getParentId();
        }
        return String.join(" / ", names);
    }
}

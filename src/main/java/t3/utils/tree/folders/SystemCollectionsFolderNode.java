package t3.utils.tree.folders;

import org.pmw.tinylog.Logger;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.nodes.CollectionItemNode;

/**
 * The "System" folder of a database node; it lists the database's system collections from the
 * server.
 */
public class SystemCollectionsFolderNode extends CollectionItemNode {

    private static final String SYSTEM_PREFIX = "system.";

    private boolean read;

    public SystemCollectionsFolderNode(DatabaseNode database) {
        super("System", database);
    }

    @Override
    public boolean isLoaded() {
        return read;
    }

    @Override
    protected void loadItems() {
        read = true;
        try {
            for (String name : getConnection().listCollectionNames(getDatabaseName(), true)) {
                if (name.startsWith(SYSTEM_PREFIX) && findChild(name) == null) {
                    new SystemCollectionNode(name, this);
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the system collections of {}", getDatabaseName());
        }
    }
}

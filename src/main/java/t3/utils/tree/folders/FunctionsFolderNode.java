package t3.utils.tree.folders;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.StoredFunctionNode;

/**
 * The "Functions" folder of a database node; it lists the functions stored in the database's
 * system.js collection.
 */
public class FunctionsFolderNode extends StoredFunctionsFolderNode {

    private static final String SYSTEM_JS = "system.js";

    private boolean read;

    public FunctionsFolderNode(DatabaseNode database) {
        super("Functions", database);
    }

    @Override
    public boolean isLoaded() {
        return read;
    }

    @Override
    protected void loadItems() {
        read = true;
        try {
            for (Document function : getConnection().getDatabase(getDatabaseName()).getCollection(SYSTEM_JS)
                    .find().projection(new Document("_id", 1))) {
                String name = String.valueOf(function.get("_id"));
                if (findChild(name) == null) {
                    new StoredFunctionNode(name, this);
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the stored functions of {}", getDatabaseName());
        }
    }
}

package t3.utils.tree;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;

/**
 * A connection tree node that the user can give a local alias and note and mark active; the alias
 * and note are kept in the user's preferences under the node's path.
 */
public abstract class TreeNode extends ConnectionNode2 implements NamedNode, NavigatorNode {

    private static final Preferences STORE = Preferences.userNodeForPackage(TreeNode.class).node("nodes");
    private static final String ALIAS = "alias:";
    private static final String NOTE = "note:";

    private boolean stored;
    private boolean active;

    protected TreeNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** The key of this node in the store: the connection's id, then the names from the root down. */
    protected String getKey() {
        StringBuilder path = new StringBuilder();
        for (ConnectionNode2 n = this; n != null; n = n.getParent()) {
            path.insert(0, "/" + n.getName());
        }
        Connection2 connection = getConnection();
        return (connection == null ? "" : connection.getId()) + path.toString();
    }

    private void readStored() {
        if (!stored) {
            stored = true;
            alias = STORE.get(storeKey(ALIAS), alias);
            annotation = STORE.get(storeKey(NOTE), annotation);
        }
    }

    /** The prefix and this node's key, or their digest where they are too long for a Preferences key. */
    private String storeKey(String prefix) {
        String key = prefix + getKey();
        return key.length() > Preferences.MAX_KEY_LENGTH ? prefix + Hashing.sha256().hashString(key, StandardCharsets.UTF_8) : key;
    }

    private void write(String prefix, String value) {
        String key = storeKey(prefix);
        if (value == null) {
            STORE.remove(key);
        } else {
            STORE.put(key, value);
        }
        try {
            STORE.flush();
        } catch (BackingStoreException e) {
            Logger.warn(e, "Cannot save the alias or note of {}", getName());
        }
    }

    @Override
    public String getAlias() {
        readStored();
        return alias;
    }

    public void setAlias(String alias) {
        readStored();
        this.alias = alias;
        write(ALIAS, alias);
    }

    public void removeAlias() {
        setAlias(null);
    }

    @Override
    public String getAnnotation() {
        readStored();
        return annotation;
    }

    @Override
    public String getAnnotations() {
        return getAnnotation();
    }

    public void setNote(String note) {
        readStored();
        this.annotation = note;
        write(NOTE, note);
    }

    public void removeNote() {
        setNote(null);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The database node this node lies in, or null above the databases. */
    public DatabaseNode getDatabaseNode() {
        return ancestor(DatabaseNode.class);
    }

    public DatabaseNode getDatabase() {
        return getDatabaseNode();
    }

    /** The name of the database this node lies in, or null above the databases. */
    public String getDatabaseName() {
        DatabaseNode database = getDatabaseNode();
        return database == null ? null : database.getName();
    }
}

package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.json.JsonFormatter;
import t3.utils.tree.folders.CollectionsFolderNode;
import t3.utils.tree.folders.SystemCollectionsFolderNode;

/**
 * Base of every node of the connection tree: its name, its parent and children, and the alias,
 * note, colour and star that the user gives it.
 */
public abstract class ConnectionNode2 {

    private static final Preferences STARRED = Preferences.userNodeForPackage(ConnectionNode2.class).node("starred");

    protected String name;
    protected ConnectionNode2 parent;
    protected final List<ConnectionNode2> children = new CopyOnWriteArrayList<>();
    protected String alias;
    protected String annotation;
    protected Color color;
    protected Boolean starred;

    /** The node joins its parent's children. */
    protected ConnectionNode2(String name, ConnectionNode2 parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConnectionNode2 getParent() {
        return parent;
    }

    public ConnectionNode2 getParentNode() {
        return parent;
    }

    public List<ConnectionNode2> getChildren() {
        return children;
    }

    /** The child of the given name, or null. */
    public ConnectionNode2 findChild(String childName) {
        for (ConnectionNode2 child : children) {
            if (child.getName().equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** The children of the given type, in tree order. */
    protected <T> List<T> childrenOf(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (ConnectionNode2 child : children) {
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            }
        }
        return list;
    }

    /** The nodes of the given type below this node, depth first. */
    protected <T> List<T> descendants(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (ConnectionNode2 child : children) {
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            }
            list.addAll(child.descendants(type));
        }
        return list;
    }

    /** The first node of the given type below this node, or null. */
    protected <T> T descendant(Class<T> type) {
        List<T> list = descendants(type);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The nearest node of the given type from this node up, or null. */
    protected <T> T ancestor(Class<T> type) {
        for (ConnectionNode2 n = this; n != null; n = n.parent) {
            if (type.isInstance(n)) {
                return type.cast(n);
            }
        }
        return null;
    }

    /** The server this node belongs to, taken from its parent. */
    public Connection2 getConnection() {
        return parent == null ? null : parent.getConnection();
    }

    public ConnectionNode getConnectionNode() {
        return ancestor(ConnectionNode.class);
    }

    /** The collection this node lies in, or null outside collections. */
    public CollectionNode getCollectionNode() {
        return ancestor(CollectionNode.class);
    }

    /** Takes the node out of its parent. */
    public void remove() {
        if (parent != null) {
            parent.children.remove(this);
        }
    }

    public String getAlias() {
        return alias;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getAnnotations() {
        return annotation;
    }

    /** The colour kept for the node's path in its connection's colour settings, else the parent's. */
    public Color getColor() {
        Connection2 connection = getConnection();
        if (color == null && connection != null) {
            return connection.getColorSettings().getColor(getColorPath());
        }
        return color != null || parent == null ? color : parent.getColor();
    }

    /** Sets the node's colour and saves it in its connection's colour settings. */
    public void setColor(Color color) {
        this.color = color;
        Connection2 connection = getConnection();
        if (connection != null) {
            connection.getColorSettings().setColor(color, getColorPath());
        }
    }

    /**
     * The names from below the connection's node down to this node; the Collections and System
     * folders stand under the keys that the tabs read their colour from.
     */
    private String[] getColorPath() {
        List<String> path = new ArrayList<>();
        for (ConnectionNode2 n = this; n != null && !(n instanceof ConnectionNode); n = n.parent) {
            path.add(0, n instanceof CollectionsFolderNode || n instanceof SystemCollectionsFolderNode ? "$" + n.getName() : n.getName());
        }
        return path.toArray(new String[0]);
    }

    /** Whether the user starred the node; kept in the user's preferences under the node's path. */
    public Boolean getStarred() {
        if (starred == null) {
            String key = getStarKey();
            starred = key != null && STARRED.getBoolean(key, false);
        }
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
        String key = getStarKey();
        if (key == null) {
            return;
        }
        if (starred) {
            STARRED.putBoolean(key, true);
        } else {
            STARRED.remove(key);
        }
        try {
            STARRED.flush();
        } catch (BackingStoreException e) {
            Logger.warn(e, "Cannot save the star of {}", name);
        }
    }

    /** The connection's id and the names from the root down, or null when too long for a key. */
    private String getStarKey() {
        StringBuilder path = new StringBuilder();
        for (ConnectionNode2 n = this; n != null; n = n.parent) {
            path.insert(0, "/" + n.getName());
        }
        Connection2 connection = getConnection();
        String key = (connection == null ? "" : connection.getId()) + path.toString();
        return key.length() > Preferences.MAX_KEY_LENGTH ? null : key;
    }

    /** Whether the node shows a stats popup: those whose server command answers them. */
    public boolean hasStats() {
        return false;
    }

    /** The stats document of this node, read from the server. */
    protected Document readStats() {
        return null;
    }

    /** Reads the node's stats off the UI thread and hands them to the callback as text. */
    public void loadStats(Consumer<StyledString> callback, boolean force) {
        Thread thread = new Thread(() -> {
            StyledString text = new StyledString();
            try {
                Document stats = readStats();
                if (stats != null) {
                    stats.forEach((key, value) -> text.append(key, StyledString.QUALIFIER_STYLER).append(": " + (value instanceof Document || value instanceof List ? JsonFormatter.format(value) : value) + "\n"));
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Cannot read the stats of {}", name);
                text.append("Cannot read stats: " + e.getMessage());
            }
            callback.accept(text);
        }, "node-stats");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public String toString() {
        return name;
    }
}

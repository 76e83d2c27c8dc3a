package t3.utils.tree;

import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.utils.tree.folders.IndexesNode;

/**
 * The tree node of one collection of a database; its children are the collection's indexes, read
 * from the server when first asked for.
 */
public class CollectionNode extends NamedDataSource implements BucketCollectionNode {

    private static final String BUCKETS_PREFIX = "system.buckets.";

    private final boolean capped;
    private final boolean autoSharded;
    private String type = "collection";
    private volatile boolean indexesLoaded;
    private volatile boolean unavailable;

    public CollectionNode(String name, ConnectionNode2 parent) {
        this(name, false, parent, false);
    }

    public CollectionNode(String name, boolean capped, ConnectionNode2 parent, boolean autoSharded) {
        super(name, parent);
        this.capped = capped;
        this.autoSharded = autoSharded;
        new IndexesNode(this);
        Connection2 connection = getConnection();
        if (connection != null && CollectionHistoryHelper.isHistoryEnabledFor(connection.getConnectionInfo().getHistorySetting(),
                connection.getConnectionInfo())) {
            new HistoryNode(this);
        }
    }

    /** Takes the collection type ("collection", "timeseries") that the server lists. */
    public void setType(String type) {
        this.type = type;
    }

    public StyledString getStyledName() {
        String alias = getAlias();
        StyledString styled = new StyledString(alias != null && !alias.isEmpty() ? alias : name);
        if (capped) {
            styled.append(" (capped)", StyledString.DECORATIONS_STYLER);
        }
        if (autoSharded) {
            styled.append(" (sharded)", StyledString.DECORATIONS_STYLER);
        }
        return styled;
    }

    public boolean isSystem() {
        return Connection2.isSystemCollection(getDatabaseName(), name);
    }

    public boolean isTimeSeries() {
        return "timeseries".equals(type);
    }

    /** The buckets collection behind a time-series collection opens as that collection. */
    public boolean hasLinkedName() {
        return name.startsWith(BUCKETS_PREFIX);
    }

    public String getLinkedName() {
        return hasLinkedName() ? name.substring(BUCKETS_PREFIX.length()) : null;
    }

    /** Time-series and system collections take no validator. */
    public boolean supportsValidation() {
        return !isSystem() && !isTimeSeries() && !hasLinkedName();
    }

    public boolean isRestricted() {
        return unavailable || isSystem();
    }

    /** Also unavailable when its indexes could not be read. */
    @Override
    public boolean isUnavailable() {
        return unavailable || super.isUnavailable();
    }

    public FieldsNode getFieldsNode() {
        return descendant(FieldsNode.class);
    }

    /** The folder the index nodes of the collection hang in. */
    public IndexesNode getIndexesFolder() {
        return childrenOf(IndexesNode.class).get(0);
    }

    public boolean hasIndexesLoaded() {
        return indexesLoaded;
    }

    /** The index nodes, read from the server the first time they are asked for. */
    public synchronized List<IndexNode> getIndexes() {
        if (!indexesLoaded) {
            try {
                for (Document index : getConnection().getDatabase(getDatabaseName()).getCollection(name).listIndexes()) {
                    if (findIndex(index.getString("name")) == null) {
                        new IndexNode(index, getIndexesFolder());
                    }
                }
                indexesLoaded = true;
            } catch (RuntimeException e) {
                unavailable = true;
                throw e;
            }
        }
        return descendants(IndexNode.class);
    }

    private IndexNode findIndex(String indexName) {
        for (IndexNode index : descendants(IndexNode.class)) {
            if (index.getIndexName().equals(indexName)) {
                return index;
            }
        }
        return null;
    }

    public void addIndex(IndexNode index) {
        if (index.getParent() == null || !descendants(IndexNode.class).contains(index)) {
            index.parent = getIndexesFolder();
            index.parent.children.add(index);
        }
    }

    /** Puts the given index in place of the one of the same name. */
    public void updateIndex(IndexNode index) {
        IndexNode old = findIndex(index.getIndexName());
        if (old != null && old != index) {
            old.remove();
        }
        addIndex(index);
    }

    @Override
    public boolean hasStats() {
        return true;
    }

    @Override
    protected Document readStats() {
        return getConnection().getDatabase(getDatabaseName()).runCommand(new Document("collStats", name));
    }
}

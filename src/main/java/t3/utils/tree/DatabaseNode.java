package t3.utils.tree;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.tree.folders.CollectionContainer;
import t3.utils.tree.folders.CollectionsFolder;
import t3.utils.tree.folders.DocumentContainer;
import t3.utils.tree.folders.FolderNode;
import t3.utils.tree.folders.IndexesNode;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.BucketsFolderNode;
import t3.utils.tree.folders.CollectionsFolderNode;
import t3.utils.tree.folders.FunctionsFolderNode;
import t3.utils.tree.folders.RolesFolderNode;
import t3.utils.tree.folders.SystemCollectionsFolderNode;
import t3.utils.tree.folders.UsersFolderNode;
import t3.utils.tree.folders.ViewsFolderNode;

/**
 * The tree node of one database of a server; loading it reads its collections, views and GridFS
 * buckets from the server.
 */
public class DatabaseNode extends TreeNode {

    private static final String BUCKET_FILES = ".files";

    private volatile boolean loading;
    private volatile boolean loaded;
    private volatile boolean expanded;
    private volatile boolean unavailable;
    private GroupNode aggregationsFolder;
    private IndexGroupNode indexListsFolder;

    /** The database shows its folders; collections, views and buckets fill them on load. */
    public DatabaseNode(String name, ConnectionNode owner) {
        super(name, owner);
        new CollectionsFolderNode(this);
        new ViewsFolderNode(this);
        new BucketsFolderNode(this);
        new SystemCollectionsFolderNode(this);
        new FunctionsFolderNode(this);
        new UsersFolderNode(this);
        new RolesFolderNode(this);
    }

    public static boolean isExternal(String database) {
        return "$external".equals(database);
    }

    /** A selection is invalid when it is empty or spans more than one server. */
    public static boolean isInvalidSelection(List<DatabaseNode> selection) {
        if (selection == null || selection.isEmpty()) {
            return true;
        }
        Set<Connection2> connections = new HashSet<>();
        selection.forEach(database -> connections.add(database.getConnection()));
        return connections.size() > 1;
    }

    public ConnectionNode getOwner() {
        return (ConnectionNode) parent;
    }

    public String getServerAddress() {
        return getConnection().getConnectionInfo().getServerSummary();
    }

    public String getDisplayName() {
        String alias = getAlias();
        return alias != null && !alias.isEmpty() ? alias : name;
    }

    public StyledString getStyledName() {
        StyledString styled = new StyledString(getDisplayName());
        if (!getDisplayName().equals(name)) {
            styled.append(" (" + name + ")", StyledString.QUALIFIER_STYLER);
        }
        return styled;
    }

    /**
     * Reads the collections, views and buckets of the database from the server into the tree,
     * then calls back with this node. A failure (such as a missing privilege) marks the node
     * unavailable.
     */
    public synchronized void load(Consumer<DatabaseNode> callback) {
        loading = true;
        expanded = true;
        try {
            ConnectionNode2 collectionsParent = getCollectionsFolder() != null ? getCollectionsFolder() : this;
            ConnectionNode2 bucketsParent = getBucketsFolder() != null ? getBucketsFolder() : this;
            Set<String> bucketNames = new HashSet<>();
            for (Document info : getConnection().getDatabase(name).listCollections()) {
                String collectionName = info.getString("name");
                if (containsName(collectionName) || Connection2.isSystemCollection(name, collectionName)) {
                    continue;
                }
                if ("view".equals(info.getString("type"))) {
                    new ViewNode(collectionName, getViewsFolder() != null ? getViewsFolder() : this);
                } else {
                    new CollectionNode(collectionName, collectionsParent).setType(info.getString("type"));
                    if (collectionName.endsWith(BUCKET_FILES)) {
                        bucketNames.add(collectionName.substring(0, collectionName.length() - BUCKET_FILES.length()));
                    }
                }
            }
            for (String bucketName : bucketNames) {
                if (findBucket(bucketName) == null) {
                    new BucketNode(bucketName, bucketsParent);
                }
            }
            unavailable = false;
            loaded = true;
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the collections of database {}", name);
            unavailable = true;
        } finally {
            loading = false;
        }
        callback.accept(this);
    }

    /** Forgets the loaded children; the next load reads them again. */
    public synchronized void release() {
        children.forEach(child -> child.children.clear());
        children.removeIf(child -> !(child instanceof FolderNode));
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isChildrenLoaded() {
        return loaded;
    }

    public boolean isCollectionsLoaded() {
        return loaded;
    }

    public boolean isIndexesLoaded() {
        return loaded;
    }

    public boolean isBucketsLoaded() {
        return loaded;
    }

    public boolean isRefreshed() {
        return loaded && !unavailable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public boolean isDisabled() {
        return unavailable;
    }

    public boolean isReadOnly() {
        return getConnection().getConnectionInfo().isReadOnly();
    }

    /** Whether the database holds no collection, asking the server when it is not loaded. */
    public boolean isEmpty() {
        if (loaded) {
            return getCollections().isEmpty() && getViews().isEmpty();
        }
        return getConnection().getCollectionNames(name, true, true).isEmpty();
    }

    public boolean containsName(String collectionName) {
        return findCollection(collectionName) != null || findView(collectionName) != null;
    }

    public List<CollectionNode> getCollections() {
        return descendants(CollectionNode.class);
    }

    public List<ViewNode> getViews() {
        return descendants(ViewNode.class);
    }

    public CollectionNode findCollection(String collectionName) {
        for (CollectionNode collection : getCollections()) {
            if (collection.getName().equals(collectionName)) {
                return collection;
            }
        }
        return null;
    }

    public boolean hasCollection(String collectionName) {
        return findCollection(collectionName) != null;
    }

    public ViewNode findView(String viewName) {
        for (ViewNode view : getViews()) {
            if (view.getName().equals(viewName)) {
                return view;
            }
        }
        return null;
    }

    public BucketNode findBucket(String bucketName) {
        for (BucketNode bucket : descendants(BucketNode.class)) {
            if (bucket.getName().equals(bucketName)) {
                return bucket;
            }
        }
        return null;
    }

    public IndexNode findIndexNode(String indexName) {
        for (IndexNode index : descendants(IndexNode.class)) {
            if (index.getIndexName().equals(indexName)) {
                return index;
            }
        }
        return null;
    }

    public void forEachChild(Consumer<ConnectionNode2> action) {
        children.forEach(action);
    }

    public void forEachFolder(Consumer<FolderNode> action) {
        childrenOf(FolderNode.class).forEach(action);
    }

    public void forEachNode(Consumer<ConnectionNode2> action) {
        descendants(ConnectionNode2.class).forEach(action);
    }

    public CollectionsFolder getCollectionsFolder() {
        return descendant(CollectionsFolder.class);
    }

    public ViewsFolder getViewsFolder() {
        return descendant(ViewsFolder.class);
    }

    public BucketsFolder getBucketsFolder() {
        return descendant(BucketsFolder.class);
    }

    /** The folder of this database's aggregation nodes; it is kept off the tree. */
    public synchronized GroupNode getAggregationsFolder() {
        if (aggregationsFolder == null) {
            aggregationsFolder = new GroupNode("Aggregations", null);
            aggregationsFolder.parent = this;
        }
        return aggregationsFolder;
    }

    /** The folder of this database's index list nodes; it is kept off the tree. */
    public synchronized IndexGroupNode getIndexListsFolder() {
        if (indexListsFolder == null) {
            indexListsFolder = new IndexGroupNode(null);
            indexListsFolder.parent = this;
        }
        return indexListsFolder;
    }

    public IndexContainer getIndexesFolder() {
        return descendant(IndexContainer.class);
    }

    public IndexesNode getIndexesNode() {
        return descendant(IndexesNode.class);
    }

    public CollectionContainer getUsersFolder() {
        return descendant(CollectionContainer.class);
    }

    public DocumentContainer getRolesFolder() {
        return descendant(DocumentContainer.class);
    }

    @Override
    public boolean hasStats() {
        return true;
    }

    @Override
    protected Document readStats() {
        return getConnection().getDatabase(name).runCommand(new Document("dbStats", 1));
    }
}

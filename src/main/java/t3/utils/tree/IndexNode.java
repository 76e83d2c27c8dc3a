package t3.utils.tree;

import org.bson.Document;

import t3.utils.nodes.IndexField;
import t3.utils.tree.folders.IndexesNode;

/**
 * The tree node of one index of a collection, as the server lists it.
 */
public class IndexNode extends TreeNode {

    private final Document spec;

    /** Takes an index document of listIndexes. */
    public IndexNode(Document spec, ConnectionNode2 parent) {
        super(spec.getString("name"), parent);
        this.spec = spec;
    }

    public IndexNode(IndexField field, ConnectionNode2 parent) {
        this(field.getSpec(), parent);
    }

    public String getIndexName() {
        return name;
    }

    /** The collection the index belongs to. */
    public CollectionNode getTarget() {
        return ancestor(CollectionNode.class);
    }

    public String getCollectionName() {
        return getTarget().getName();
    }

    public IndexesNode getIndexesFolder() {
        return ancestor(IndexesNode.class);
    }

    /** The _id index, which cannot be changed or dropped. */
    public boolean isSystem() {
        return "_id_".equals(name);
    }

    public boolean isHidden() {
        return spec.getBoolean("hidden", false);
    }

    /** An index can be picked while its collection can be read. */
    public boolean isSelectable() {
        CollectionNode collection = getTarget();
        return collection == null || !collection.isUnavailable();
    }
}

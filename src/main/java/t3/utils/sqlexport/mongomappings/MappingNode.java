package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.sqlexport.DatabaseTypeMappings;

/**
 * A node of a MongoDB-to-SQL mapping tree: a table or a field mapping, with the nodes below it.
 */
public abstract class MappingNode {

    private final MappingNode parent;
    private String name;
    private final List<MappingNode> children = new ArrayList<>();
    private DatabaseTypeMappings typeMappings;
    private boolean included = true;

    protected MappingNode(MappingNode parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public MappingNode getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MappingNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /** Whether the node is exported; an excluded node is kept in the mapping but writes nothing. */
    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    /** The position of this node among its siblings, or -1 for a root. */
    public int getIndex() {
        return parent == null ? -1 : parent.children.indexOf(this);
    }

    public int getSiblingCount() {
        return parent == null ? 1 : parent.children.size();
    }

    /** Swaps this node with the sibling before it (delta -1) or after it (delta 1), if there is one. */
    public void move(int delta) {
        int index = getIndex();
        int target = index + delta;
        if (index >= 0 && target >= 0 && target < parent.children.size()) {
            Collections.swap(parent.children, index, target);
        }
    }

    /** Takes this node out of its parent's children. */
    public void remove() {
        if (parent != null) {
            parent.children.remove(this);
        }
    }

    /** The SQL types this node and the nodes below it write their values as. */
    public DatabaseTypeMappings getTypeMappings() {
        return typeMappings;
    }

    public TypeMapping getTypeMapping() {
        return new TypeMapping();
    }

    /**
     * Applies the SQL type mappings of a target to this node and every node below it.
     */
    public class TypeMapping {

        public void apply(DatabaseTypeMappings mappings) {
            apply(MappingNode.this, mappings);
        }

        private void apply(MappingNode node, DatabaseTypeMappings mappings) {
            node.typeMappings = mappings;
            for (MappingNode child : node.children) {
                apply(child, mappings);
            }
        }
    }
}

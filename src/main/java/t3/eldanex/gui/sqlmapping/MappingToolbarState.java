package t3.eldanex.gui.sqlmapping;

import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.MappingNode;

/**
 * Says which toolbar actions of the migration panel apply to the node selected in the mapping
 * tree. The root node and read-only fields cannot be removed, moved or excluded.
 */
class MappingToolbarState {

    final MappingTree tree;

    MappingToolbarState(MappingTree tree) {
        this.tree = tree;
    }

    private MappingNode selected() {
        return tree.getSelectedNode();
    }

    private boolean isChangeable(MappingNode node) {
        return node != null && node.getParent() != null
            && !(node instanceof FieldMapping && ((FieldMapping) node).isReadOnly());
    }

    boolean canAddChild() {
        return selected() != null;
    }

    boolean canAddSibling() {
        MappingNode node = selected();
        return node != null && node.getParent() != null;
    }

    boolean canRemove() {
        return isChangeable(selected());
    }

    boolean canEdit() {
        return isChangeable(selected());
    }

    boolean canMoveUp() {
        MappingNode node = selected();
        return isChangeable(node) && node.getIndex() > 0;
    }

    boolean canMoveDown() {
        MappingNode node = selected();
        return isChangeable(node) && node.getIndex() < node.getSiblingCount() - 1;
    }

    boolean canToggle() {
        return isChangeable(selected());
    }

    boolean isIncluded() {
        MappingNode node = selected();
        return node != null && node.isIncluded();
    }
}

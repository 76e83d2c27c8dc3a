package t3.utils.tree;

import java.util.List;

/**
 * The first node of the connection tree: it gathers the nodes the user marked active, one group
 * per connection.
 */
public class ActiveItemsNode extends ConnectionNode2 {

    public ActiveItemsNode() {
        super("Active Items", null);
    }

    public List<ActiveItemsGroup> getGroups() {
        return childrenOf(ActiveItemsGroup.class);
    }

    public void removeGroup(ActiveItemsGroup group) {
        children.remove(group);
    }
}

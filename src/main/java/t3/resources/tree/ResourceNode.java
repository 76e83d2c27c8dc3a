package t3.resources.tree;

import t3.items.ItemMapper;

/**
 * An entry of the connection and resource trees, local or shared: its name and the item it holds.
 */
public interface ResourceNode {

    String getName();

    /** The item the entry holds; null for a shared entry whose item is not loaded yet. */
    ItemMapper getContent();
}

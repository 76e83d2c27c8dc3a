package t3.items;

/**
 * The place of an item in its tree: its own key and the key of the group that holds it.
 */
public interface ItemEntry {

    String getKey();

    /** The key of the group holding the item; null for an item at the top of its tree. */
    String getGroupId();
}

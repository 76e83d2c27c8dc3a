package app.sharing;

/**
 * Where dropped items go relative to the tree item under the pointer.
 */
public enum DropTarget {
    BEFORE,
    ON,
    AFTER,
    AS_FIRST_CHILD
}

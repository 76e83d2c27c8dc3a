package t3.items;

/**
 * The category an item of the resource trees is listed under; each {@link ItemKind} is its own
 * category.
 */
public interface ItemCategory {
}

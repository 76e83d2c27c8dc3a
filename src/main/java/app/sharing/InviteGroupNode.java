/*
 * Paging contract for invite groups: a group shows up to getMaxItems children, increaseMaxItems
 * grows that limit and repopulates without resetting it, and a forced reload restores
 * DEFAULT_MAX_ITEMS.
 */
package app.sharing;

public interface InviteGroupNode {
    public static final int DEFAULT_MAX_ITEMS = 10;

    int getMaxItems();
    void setMaxItems(int maxItems);
    void populate(boolean forceReload);

    default void increaseMaxItems(int increment) {
        setMaxItems(getMaxItems() + increment);
        populate(false);
    }

    default void resetMaxItems(boolean forceReload) {
        if (forceReload) {
            setMaxItems(DEFAULT_MAX_ITEMS);
        }
    }
}

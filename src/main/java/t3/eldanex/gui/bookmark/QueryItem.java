package t3.eldanex.gui.bookmark;

import java.util.UUID;

/**
 * An item of the saved-queries tree that can be found and revealed there by its id and the id of
 * the folder above it.
 */
public interface QueryItem {

    UUID getId();

    UUID getParentId();
}

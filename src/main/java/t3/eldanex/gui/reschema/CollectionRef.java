package t3.eldanex.gui.reschema;

import java.util.UUID;

/**
 * The collection a reschema unit was opened on: connection id, database and collection name.
 */
public record CollectionRef(UUID connectionId, String database, String collection) {
}

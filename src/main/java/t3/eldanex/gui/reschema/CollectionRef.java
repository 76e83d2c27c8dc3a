package t3.eldanex.gui.reschema;

/**
 * The collection a reschema unit was opened on: connection host, database and collection name.
 */
public record CollectionRef(String host, String database, String collection) {
}

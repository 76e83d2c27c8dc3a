package app.utils.docsview;

/**
 * The database and collection that a reference field points to.
 */
public record RefTarget(String database, String collection) {
}

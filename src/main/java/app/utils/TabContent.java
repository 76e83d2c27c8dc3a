package app.utils;

/**
 * The content of a main-window tab that shows one collection of a connection.
 */
public interface TabContent {

    String getDatabaseName();

    String getCollectionName();

    boolean canClose();
}

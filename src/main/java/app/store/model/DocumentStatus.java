package app.store.model;

/**
 * What a stored history document records about the document: here, that it was deleted; the id
 * is the value kept in the store's status column.
 */
public enum DocumentStatus {
    Deleted(2);

    private final int id;

    DocumentStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

package t3.utils.importexport;

/**
 * The kind of transfer that a task listener reports on.
 */
public enum OperationType {
    IMPORT("Import"),
    EXPORT("Export"),
    COPY("Copy");

    public final String description;

    OperationType(String description) {
        this.description = description;
    }
}

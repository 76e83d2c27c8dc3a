package t3.utils.export;

/**
 * The kind of collection copy that the copy dialog is asked about, which decides the choices it
 * offers.
 */
public enum CopyOperation {
    /** A copy into another database or server. */
    DEFAULT,
    /** A view, which can only replace the target. */
    REPLACE_ONLY,
    /** A copy into its own database, which needs a new name. */
    DUPLICATE,
    /** A copy onto itself in its own database. */
    COPY_INTO_SELF
}

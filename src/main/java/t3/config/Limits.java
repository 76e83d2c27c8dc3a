package t3.config;

/**
 * Limits that apply when the user sets none.
 */
public final class Limits {

    /** The number of documents a find query returns when a default limit applies. */
    public static final int DEFAULT_LIMIT = 100;

    private Limits() {
    }
}

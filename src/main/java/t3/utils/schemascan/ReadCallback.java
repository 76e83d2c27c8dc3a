package t3.utils.schemascan;

/**
 * Callback for the outcome of reading documents from a cursor.
 *
 */
public interface ReadCallback {
    /**
     * A DocumentReader run calls exactly one of these three methods.
     */
    void onComplete();

    void onInterrupted();

    void onFailure();
}

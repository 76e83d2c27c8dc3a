package t3.utils.plan.ui;

/**
 * Thrown when a coordinate falls outside a viewport of the plan diagram.
 */
public class ViewportException extends RuntimeException {

    public ViewportException(String message) {
        super(message);
    }
}

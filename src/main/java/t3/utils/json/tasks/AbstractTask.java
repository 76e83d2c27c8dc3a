package t3.utils.json.tasks;

/**
 * A UI-thread task of a documents view that reports the failure of the background work before it
 * as a message.
 */
public abstract class AbstractTask extends t3.utils.mongo.ops.AbstractTask {

    /** The failure's message, or its class name where it has none. */
    public String getMessage() {
        Throwable failure = getFailure();
        if (failure == null) return null;
        return failure.getMessage() != null ? failure.getMessage() : failure.getClass().getSimpleName();
    }
}

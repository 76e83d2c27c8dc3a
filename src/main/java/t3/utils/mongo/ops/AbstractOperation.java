package t3.utils.mongo.ops;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Work that runs off the UI thread, typically a request to the MongoDB server; its outcome is
 * handed to an {@link AbstractTask} by {@link OperationRunner}.
 */
public abstract class AbstractOperation {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final long operationId = NEXT_ID.incrementAndGet();

    public abstract void execute() throws Exception;

    /** Identifies this operation while it is tracked; an operation that wraps another keeps its id. */
    public long getOperationId() {
        return operationId;
    }

    /** Executes the operation in the calling thread, for callers that cannot take a checked exception. */
    public void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

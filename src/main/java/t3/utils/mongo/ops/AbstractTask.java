package t3.utils.mongo.ops;

/**
 * The part of an operation that runs on the UI thread once the background work is done; it can
 * ask whether that work failed and why.
 */
public abstract class AbstractTask implements Runnable {
    private volatile Throwable failure;
    // documents that the background work changed, for the tasks that report it
    protected volatile long modifiedCount;

    public boolean hasFailed() {
        return failure != null;
    }

    public Throwable getFailure() {
        return failure;
    }

    public void setFailure(Throwable failure) {
        this.failure = failure;
    }

    public void setModifiedCount(long modifiedCount) {
        this.modifiedCount = modifiedCount;
    }
}

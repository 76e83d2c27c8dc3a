package t3.utils.mongo.ops;

/**
 * Work that runs off the UI thread, typically a request to the MongoDB server; its outcome is
 * handed to an {@link AbstractTask} by {@link OperationRunner}.
 */
public abstract class AbstractOperation {

    public abstract void execute() throws Exception;
}

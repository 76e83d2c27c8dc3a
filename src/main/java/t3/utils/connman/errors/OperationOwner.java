package t3.utils.connman.errors;

/**
 * The party that runs an operation and owns its OperationResult, such as a connection test.
 */
public interface OperationOwner {
}

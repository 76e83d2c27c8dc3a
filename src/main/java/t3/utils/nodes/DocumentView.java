package t3.utils.nodes;

/**
 * A view that a saved tool type ({@link DocumentNode}) opens from its arguments.
 */
public interface DocumentView {
}

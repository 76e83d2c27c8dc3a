package t3.utils.views;

/**
 * A view that a {@link DocumentNode} builds when its tab is opened or restored.
 */
public interface DocumentView {
}

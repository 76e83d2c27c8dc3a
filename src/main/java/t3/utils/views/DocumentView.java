package t3.utils.views;

/**
 * A view that a {@link t3.utils.state.DocumentNode} builds when its tab is opened or restored.
 */
public interface DocumentView {
}

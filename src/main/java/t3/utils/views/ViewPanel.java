package t3.utils.views;

/**
 * A panel-like view that a {@link t3.utils.state.DocumentNode} creates for its tab.
 */
public interface ViewPanel extends DocumentView {
}

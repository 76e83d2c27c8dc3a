package t3.utils.views;

/**
 * A panel-like view that a {@link DocumentNode} creates for its tab.
 */
public interface ViewPanel extends DocumentView {
}
